/*
 * Runs the game's main menu canvas, and paint draws whichever screen screenState selects. Touch
 * and key input all end up in keyPressed, which moves selectedIndex, sets ad banner focus and
 * changes state. Choosing help, instructions or credits stores the target in pendingState and
 * switches to stateLoading. paint then shows a full-screen ad, and onAdFinished enters
 * pendingState once the ad ends or cannot be drawn. Help and instructions text is wrapped and
 * scrolled by a TextScroller whose viewport is fixed in the constructor from the ad bar heights.
 */
package com.dortavex.RevangeOfKing;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameScreen;
import unnamed.GameUtils;

/**
 * Main menu plus the help, instructions and credits screens, chosen by screenState. Ad banners and
 * a full-screen ad come from adHelper, which reports a finished ad through onAdFinished.
 */
public final class MainCanvas extends Canvas implements CommandListener,smapps.AdListener {

	/**
	 * Holds one of the five state constants below; paint, keyPressed and pointerPressed each
	 * branch on it.
	 */
	private int screenState;
	private int stateMenu = 0;
	private int stateHelp = 1;
	private int stateInfo = 2;
	private int stateCredits = 3;
	private int stateLoading=4;
	private Font font;
	private Image splashImage;
	private Image selectionImage;
	private Image[] menuImages;
	/**
	 * Full-screen translucent overlay from createFadeOverlay, drawn over the splash on every
	 * paint.
	 */
	public static Image backgroundImage;
	private Image backImage;
	private Image selectedPolicyImage;
	private Image policyImage;
	private int screenWidth, screenHeight;
	/**
	 * Starts at 5 so the constructor's item-height percentage is computed for five items before
	 * itemCount is reset.
	 */
	private int itemCount = 5;
	private int itemSpacing;
	/**
	 * In the menu, 0 to itemCount-1 names an item, while -1, 5 and 6 stand for banner focus. In
	 * help, info and credits the same field reuses values 1 to 3.
	 */
	private int selectedIndex = 0;
	private String[] helpLines;
	private int topBarHeight;
	private int bottomBarHeight;
	private smapps.AdHelper adHelper;
	private int centerX;
	/**
	 * Centre y of the first menu item, shared by paint and pointerPressed so drawing and hit tests
	 * line up.
	 */
	private int firstItemY;
	private Command backCommand;
	
	/**
	 * Screen to enter when the full-screen ad ends; onAdFinished sets it to -1 once used.
	 */
	private int pendingState;

	/**
	 * Set only on press, so drag direction is measured from where the touch began.
	 */
	private int lastPointerY = 0;
	public static MainCanvas instance;
	private int dragCounter = 0;
	private TextScroller scroller;
	private RevangeOfKing app;

	// This Function is Constructor
	public MainCanvas(RevangeOfKing _app) {
		setFullScreenMode(true);
		instance = this;
		screenWidth = getWidth();
		screenHeight = getHeight();
		// item height percentage is taken from the initial item count
		int x = 100 / (2 * itemCount);
		this.app = _app;
		if(RevangeOfKing.isNokiaAsha501())
		{
			itemCount=4;
		}
		else
		{
			itemCount=5;
		}

		
		adHelper = smapps.AdHelper.create(app, screenWidth,screenHeight,this,this, RevangeOfKing.isRFWP);
		scroller = new TextScroller();
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		try {
			splashImage = Image.createImage("/res/splash/Splash.png");
			splashImage = GameUtils.scaleImage(splashImage, screenWidth, screenHeight);

			backgroundImage = createFadeOverlay();

			backImage = Image.createImage("/res/menu/back.png");
			backImage = GameUtils.scaleImage(backImage, (screenWidth * 20 / 100), (screenHeight * 12 / 100));

			selectedPolicyImage = Image.createImage("/res/menu/privacyPolicy1.png");
			selectedPolicyImage = GameUtils.scaleImage(selectedPolicyImage, (screenWidth * 65 / 100),
					(screenHeight * 8 / 100));

			policyImage = Image.createImage("/res/menu/privacyPolicy.png");
			policyImage = GameUtils.scaleImage(policyImage, (screenWidth * 65 / 100), (screenHeight * 8 / 100));
			if(RevangeOfKing.isNokiaAsha501())
        	{
				backCommand = new Command("BACK", Command.BACK,1);
    			addCommand(backCommand);
    			setCommandListener(this);
        	}
			
			menuImages = new Image[itemCount];
			for (int i = 0; i < itemCount; i++) {
				// Items load as 1.png up to itemCount.png, all scaled to the same 80%-wide box,
				// which lets pointerPressed use menuImages[0]'s width for every row.
				menuImages[i] = Image.createImage("/res/menu/" + (i + 1) + ".png");
				menuImages[i] = GameUtils.scaleImage(menuImages[i], (screenWidth * 80 / 100),
						(screenHeight * x / 100));
			}

			selectionImage = Image.createImage("/res/menu/selection.png");

			// Bar heights come from adHelper, so they are read after it is created; the scroller
			// gets the height left between the bars, minus 10.
			topBarHeight = adHelper.getTopHeight();
			bottomBarHeight = adHelper.getBottomHeight();
			
			int viewHeight = screenHeight - (topBarHeight + bottomBarHeight);
			scroller.setViewport(GameUtils.percent(screenWidth, 96), viewHeight - 10);
			// This vertical origin is provisional; keyPressed recentres the scroller once its text
			// is set and its height is known.
			scroller.setOrigin(GameUtils.percent(screenWidth, 2), screenHeight / 2);

		} catch (IOException e) {
			e.printStackTrace();
		}

		String[] wrappedFunNotice = GameUtils.wrapText(GameTexts.funNotice, font, screenWidth);
		helpLines = GameUtils.wrapText(GameTexts.instructions, font, screenWidth);
		itemSpacing = (screenHeight * 2) / 100;
		// Centres the stack of items and gaps vertically, then adds half an item because items are
		// drawn VCENTER. Example: height 320, items 32 high, five items, spacing 6 gives (320 -
		// (160 + 24)) / 2 = 68, plus 16 = 84.
		firstItemY = (screenHeight - (menuImages[0].getHeight() * itemCount + itemSpacing * (itemCount - 1))) / 2;
		firstItemY += menuImages[0].getHeight() / 2;
		centerX = screenWidth / 2;
	}

	// This Function is paint
	protected final void paint(Graphics graphics) {
		// Any value other than 2 makes onAdFinished treat a finished ad as belonging to this menu
		// rather than to GameScreen.
		RevangeOfKing.midlet.fulladSkipAction=1;
		  
		// The splash with the overlay on top forms the backdrop for every state.
		graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

		if (backgroundImage != null) {
			graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
					Graphics.VCENTER | Graphics.HCENTER);
		}

		int currentY = firstItemY;

		if (screenState == stateMenu) {
			adHelper.setBackgroundColor(267582205);
			graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2,
					Graphics.VCENTER | Graphics.HCENTER);
			

			// The selected item gets the selection image on both sides, 5 pixels outside the
			// item's edges.
			for (int i = 0; i < itemCount; i++) {
				graphics.drawImage(menuImages[i], centerX, currentY,
						Graphics.VCENTER | Graphics.HCENTER);
				if (selectedIndex == i) {
					graphics.drawImage(
							selectionImage,
							centerX - (menuImages[i].getWidth() / 2 + 5)
									- selectionImage.getWidth() / 2, currentY,
							Graphics.VCENTER | Graphics.HCENTER);
					graphics.drawImage(
							selectionImage,
							centerX + (menuImages[i].getWidth() / 2)
									+ selectionImage.getWidth() / 2 + 5,
							currentY, Graphics.VCENTER | Graphics.HCENTER);
				}
				
				// Same step as pointerPressed uses, so taps hit the rows as drawn.
				currentY += itemSpacing + menuImages[i].getHeight();
			}
			
			adHelper.setFullScreenAd(false);
			// Banners are drawn last so they sit above the menu.
			adHelper.drawBanners(graphics, 0, 0);

		} else if (screenState == stateHelp) {
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, screenWidth,screenHeight);
			graphics.setColor(0xFFFFFF);
			scroller.draw(graphics);
			// The scroller leaves the clip set to its own box; widening it to the whole screen
			// lets the banners and back image draw.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			
			adHelper.setFullScreenAd(false);
			adHelper.drawBanners(graphics, 0, 0);
			
			if(!RevangeOfKing.isNokiaAsha501())
    		{
			// The back image sits in the bottom-right corner, the same area pointerPressed tests;
			// when isNokiaAsha501 is true the BACK command stands in for it.
			graphics.drawImage(backImage, screenWidth,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
    		}
			
		} else if (screenState == stateInfo) {
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, screenWidth,screenHeight);
			graphics.setColor(0xFFFFFF);
			scroller.draw(graphics);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			
			adHelper.setFullScreenAd(false);
			adHelper.drawBanners(graphics, 0, 0);
			
			if(!RevangeOfKing.isNokiaAsha501())
    		{
			graphics.drawImage(backImage, screenWidth,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
    		}
		} else if (screenState == stateCredits) {
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, screenWidth,screenHeight);
			graphics.setColor(0xFFFFFF);
			// The text block starts two font heights above the centre, and each later row is one
			// font height plus 5 pixels lower.
			int y = screenHeight / 2 - (font.getHeight() << 1);
			graphics.drawString(GameUtils.appName, screenWidth / 2, y,
					Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(GameUtils.appVersion, screenWidth / 2, y
					+ font.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("Developed By", screenWidth / 2, y + 2
					* (font.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);
			graphics.drawString(GameUtils.vendor, screenWidth / 2, y + 3
					* (font.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);

			// In credits, selectedIndex 2 is the privacy policy entry, drawn as row 4 and shown
			// highlighted when selected.
			if (selectedIndex == 2) {
				graphics.drawImage(selectedPolicyImage, screenWidth / 2, y + 4
						* (font.getHeight() + 5) + selectedPolicyImage.getHeight()/ 2, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				// Both policy images are scaled to the same size, so selectedPolicyImage's height
				// gives the same position here.
				graphics.drawImage(policyImage, screenWidth / 2,y + 4 * (font.getHeight() + 5)+ 
						selectedPolicyImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

			}
			
			adHelper.setFullScreenAd(false);
			adHelper.drawBanners(graphics, 0, 0);
			
			if(!RevangeOfKing.isNokiaAsha501())
    		{
			graphics.drawImage(backImage, screenWidth,screenHeight,Graphics.BOTTOM|Graphics.RIGHT);
    		}
			
		} else if (screenState == stateLoading) {
			
			// Loading shows a full-screen ad. When none can be drawn, onAdFinished enters the
			// pending screen at once.
			adHelper.setBackgroundColor(-16736780);
			adHelper.setFullScreenAd(true);
			
			if(!adHelper.drawFullScreenAd(graphics))
			{
				
					onAdFinished(smapps.AdHelper.adIndex);

				
			}
			
		}

	}

	protected final void pointerPressed(int x, int y) {
		
		// Recorded for pointerDragged, which compares later positions against this one.
		lastPointerY = y;
		dragCounter = 0;

		if (screenState == stateCredits) {
			// Recomputes the policy image centre exactly as paint's credits branch places it.
			int policyY = (screenHeight / 2 - (font.getHeight() << 1))
					+ (4 * (font.getHeight() + 5)+selectedPolicyImage.getHeight()/2);

			if (x > screenWidth/2-selectedPolicyImage.getWidth()/2 && x <screenWidth/2+selectedPolicyImage.getWidth()/2 && y > policyY
					- (selectedPolicyImage.getHeight() / 2)
					&& y < policyY + (selectedPolicyImage.getHeight() / 2)) {
				RevangeOfKing.midlet.iOpenUrl(GameTexts.privacyUrl);

			}
		}
		if(screenState == stateMenu) 
		{
	           int selectionY = firstItemY;
	            for(int i = 0; i < itemCount; ++i)
	            {
	                // Uses the same start and step as paint's menu loop; a hit selects the row and
	                // activates it through the fire path of keyPressed.
	                if(x > centerX - menuImages[i].getWidth() / 2 && x < centerX + menuImages[0].getWidth() / 2 && y > selectionY - menuImages[i].getHeight() / 2 && y < selectionY + menuImages[i].getHeight() / 2)
	                {
	                    selectedIndex = i;

	                    keyPressed(-5);
	                }
	                selectionY += itemSpacing + menuImages[i].getHeight();
	            }
	        
		}

		if(!RevangeOfKing.isNokiaAsha501())
		{
		// A tap on the back image acts as key -7 and returns before adHelper sees the tap.
		if (y > screenHeight - backImage.getHeight() && y < screenHeight
				&& x > screenWidth - backImage.getWidth() && x < screenWidth) {
			keyPressed(-7);
			adHelper.setBannerFocus(false, false);
			return;
		}
		}

		// Other taps repaint and are also passed to adHelper for its banners.
		repaint();
		adHelper.pointerPressed(x, y);
	}

	protected final void pointerDragged(int x, int y) {

		++dragCounter;

		// Only every fourth drag event acts, turning a drag into a slower stream of steps: a
		// pointer above the press point sends -1, otherwise -2.
		if (dragCounter % 4 == 0) {
			if (lastPointerY > y) {
				keyPressed(-1);
				return;
			}

			keyPressed(-2);
		}

	}

	protected final void keyPressed(int keyCode) {

		if (screenState == stateMenu) {

			// Going up in the menu: 0 becomes -1 (top banner), -1 becomes 5 (bottom banner), and 5
			// becomes the last item.
			if (keyCode == -1) {

				// Index 4 is skipped when only four items show (Nokia Asha 501).
				if (selectedIndex <= -1) {
					selectedIndex = 5;
				} else if (selectedIndex == 5) {
					selectedIndex = itemCount - 1;
				} else {
					selectedIndex--;
				}

				if (selectedIndex == -1) {
					adHelper.setBannerFocus(true, false);
				} else if (selectedIndex == 5) {
					adHelper.setBannerFocus(false, true);
				} else {
					adHelper.setBannerFocus(false, false);
				}

			} else if (keyCode == -2) {

				// Going down with five items: 4 becomes 5 (bottom banner), 5 becomes 6 (top
				// banner), and 6 wraps to 0. With four items, 3 becomes 5 and 5 wraps straight to
				// 0, so 6 is never reached.
				if (selectedIndex >= itemCount+1) {
					selectedIndex = 0;
				} else if (selectedIndex == itemCount - 1) {
					selectedIndex = 5;
				} else {
					selectedIndex++;
				}

				if (selectedIndex == 5) {
					adHelper.setBannerFocus(false, true);
				} else if (selectedIndex == 6) {
					adHelper.setBannerFocus(true, false);
				} else {
					adHelper.setBannerFocus(false, false);
				}

			} else if (keyCode == -5) {
				if (selectedIndex == 0) {

	            	
	            	app.callGameCanvas();
				} else if (selectedIndex == 1) {
					// Help, instructions and credits first pass through stateLoading so the
					// full-screen ad shows. onAdFinished then switches to pendingState.
					pendingState = stateHelp;
					screenState = stateLoading;
					
					// The text is set before setOrigin so getTextHeight measures it, and the
					// origin then centres the text vertically.
					scroller.setText(GameTexts.funNotice);
					scroller.setOrigin(GameUtils.percent(screenWidth, 2), screenHeight / 2 - (scroller.getTextHeight() / 2));
				} else if (selectedIndex == 2) {
					pendingState = stateInfo;
					screenState = stateLoading;
					scroller.setText(GameTexts.instructions);
					scroller.setOrigin(GameUtils.percent(screenWidth, 2), screenHeight / 2 - (scroller.getTextHeight() / 2));
				} else if (selectedIndex == 3) {
					pendingState = stateCredits;
					screenState = stateLoading;
				} else if (selectedIndex == 4) {
					// The last item stops the application.
					app.midpStop();
				}
			}
		} else if (screenState == stateHelp || screenState == stateInfo) {
			// Here the keys only scroll; selectedIndex is forced to 1 or 2 so scrolling up focuses
			// the top banner and scrolling down the bottom one.
			if (keyCode == -1) {
				scroller.scrollUp();
				
				selectedIndex = 1;
				if (selectedIndex == 1) {
					adHelper.setBannerFocus(true, false);
				} else {
					 adHelper.setBannerFocus(false, false);
				}

			} else if (keyCode == -2) {
				scroller.scrollDown();
				
				selectedIndex = 2;
				if (selectedIndex == 2) {
					adHelper.setBannerFocus(false, true);
				} else {
					 adHelper.setBannerFocus(false, false);
				}
			} else if (keyCode == -5) {
				if (selectedIndex == 1) {
				} else if (selectedIndex == 2) {
				}
			}

		} else if (screenState == stateCredits) {

			if (keyCode == -1) {

				// Credits cycle over 1 (top banner), 2 (privacy policy) and 3 (bottom banner),
				// wrapping at both ends.
				if (selectedIndex <= 1) {
					selectedIndex = 3;
				} else {
					selectedIndex--;
				}

				if (selectedIndex == 1) {
					adHelper.setBannerFocus(true, false);
				} else if (selectedIndex == 3) {
					adHelper.setBannerFocus(false, true);
				} else {
					 adHelper.setBannerFocus(false, false);
				}

			} else if (keyCode == -2) {
				if (selectedIndex >= 3) {
					selectedIndex = 1;
				} else {
					selectedIndex++;
				}

				if (selectedIndex == 1) {
					adHelper.setBannerFocus(true, false);
				} else if (selectedIndex == 3) {
					adHelper.setBannerFocus(false, true);
				} else {
					adHelper.setBannerFocus(false, false);
				}

			} else if (keyCode == -5) {
				if (selectedIndex == 1) {
				} else if (selectedIndex == 2) {
					// Fire on the policy entry opens the same link as tapping it.
					RevangeOfKing.midlet.iOpenUrl(GameTexts.privacyUrl);

				} else if (selectedIndex == 3) {

				}
			}
		}

		// -7 returns to the menu from any state; it is checked after the state branches above have
		// run.
		if (keyCode == -7) {
			screenState = stateMenu;
			app.callMainCanvas();

		}
		 // Every key, handled above or not, is also forwarded to adHelper.
		 repaint();
         adHelper.keyPressed(keyCode);

	}

	/**
	 * Builds a full-screen image of one ARGB colour; passing true keeps the alpha channel so the
	 * splash shows through.
	 */
	private Image createFadeOverlay() {
		int[] pixels = new int[screenWidth * screenHeight];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0x550000FF;
		}
		return Image.createRGBImage(pixels, screenWidth, screenHeight, true);
	}

	
	/**
	 * Either hands the event to GameScreen.instance, or leaves stateLoading for the screen stored
	 * in pendingState.
	 */
	public void onAdFinished(int completedAdIndex) {
		
		if(RevangeOfKing.midlet.fulladSkipAction==2) {
			GameScreen.instance.onAdFinished(completedAdIndex);
		}
		else {
		
		if (pendingState == stateHelp) {
			screenState = stateHelp;
		} else if (pendingState == stateInfo) {
			screenState = stateInfo;
		} else if (pendingState == stateCredits) {
			screenState = stateCredits;
		}
		// Once pendingState is -1, a repeated call leaves screenState unchanged.
		pendingState = -1;
		repaint();
		}
	}

	/**
	 * Lets other code request a repaint of this canvas.
	 */
	public void refresh() {
		repaint();
	}
	
	  public final void commandAction(Command c, Displayable d)
	    {
	        // On the menu, BACK stops the application; on any other screen it behaves like key -7.
	        if(c == backCommand)
	        {
	            if(screenState == stateMenu)
	            {
	            	app.midpStop();
	            } else
	            {
	                keyPressed(-7);
	            }
	            return;
	        }
	        
	        
	    }
}
