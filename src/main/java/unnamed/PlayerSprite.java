/*
 * Player sprite holding a position, an animation frame and a three-frame Sprite cut from
 * player.png. Each frame is 90% of the screen width by 35% of its height, or fixed at 220x140 on
 * 240x400 screens.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerSprite{
	
	int posX;
	int posY;
	int frame;
	int spriteHeight;
	Sprite sprite;
	private Image image;
	
	
	public PlayerSprite(int posX,int posY,  int screenWidth, int screenHeight){
		
		this.posX = posX;
		this.posY = posY;
		
		
		try{
			int x,y;
			image = Image.createImage("/res/game/player.png");
			
			if(screenWidth == 240 && screenHeight == 400){
				x=220;
				y=140;
			}
			else{
				x = screenWidth*90/100;
				y = screenHeight*35/100;
			}
			// Scaled to three frames side by side, so the Sprite's frame width is one third of the
			// image.
			image = GameUtils.resizeImage(image,  x * 3,y );
			sprite = new Sprite(image,(image.getWidth()/3),image.getHeight());
		}
		catch(IOException e){
			e.printStackTrace();
		}
		// Cached so GameScreen can test taps against the player's height.
		spriteHeight = sprite.getHeight();
	}
	}
