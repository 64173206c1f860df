/*
 * Lays text out in lines that fit a width and draws a clipped, vertically scrollable window of
 * them with a scrollbar thumb. setViewport must run before setText, since wrapping uses textWidth
 * and the thumb size uses visibleHeight. setText in turn must run before draw shows anything and
 * before scrolling, because scrolling divides by contentHeight. draw shifts the Graphics origin to
 * originX, originY and undoes the shift afterwards, but leaves the clip set to the viewport.
 */
package com.dortavex.RevangeOfKing;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    private final int scrollbarWidth = 4;
    private int scrollbarThumbHeight;
    private int scrollbarThumbY;
    private final int scrollbarColor = 0xFF;
    private final int padding = 1;
    private final Font font;
    private final int margin = 1;
    private final int lineGap = 2;
    private int viewWidth;
    private int viewHeight;
    private int textWidth;
    private int visibleHeight;
    private int scrollOffset;
    private int contentHeight;
    private int originX, originY;
    private String[] lines = null;

    public TextScroller() {
        scrollbarThumbHeight = 0;
        scrollbarThumbY = 0;
        viewWidth = 0;
        viewHeight = 0;
        textWidth = 0;
        visibleHeight = 0;
        scrollOffset = 0;
        contentHeight = 0;
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public final void setViewport(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // The text area loses padding and margin on both sides plus the scrollbar width. Example:
        // width 240 gives 240 - 2 - 2 - 4 = 232, and height 200 gives a visibleHeight of 196.
        this.textWidth = width -2*padding - 2*margin - scrollbarWidth;
        this.visibleHeight = height -2*padding -2*margin;
    }

    public final void setOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final void draw(Graphics graphics) {
        graphics.translate(originX, originY);
        graphics.setFont(this.font);
        graphics.translate(padding+margin, padding+margin);
        // Clipping to the text area hides lines scrolled outside it.
        graphics.setClip(0, 0, textWidth,  visibleHeight);

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                // Each line sits one font height plus lineGap below the previous one, shifted up
                // by scrollOffset.
                int y = i * (font.getHeight() + lineGap) - scrollOffset;
                graphics.drawString(this.lines[i], 0, y, Graphics.TOP |Graphics.LEFT);
            }
        }

        graphics.setClip(0, 0, viewWidth, viewHeight);
        // The thumb is drawn only when it is more than 15 pixels shorter than the viewport, that
        // is when the text overflows enough to scroll.
        if (scrollbarThumbHeight < viewHeight - 15) {
            graphics.setColor(this.scrollbarColor);
            graphics.fillRect(this.textWidth, this.scrollbarThumbY, this.scrollbarWidth, this.scrollbarThumbHeight);
        }
        // Translations are undone in reverse order, restoring the caller's origin.
        graphics.translate(-(padding+margin), -(padding+margin));
        graphics.translate(-originX, -originY);
    }

    public final void scrollDown() {
        scrollBy(25);
    }

    public final void scrollUp() {
        scrollBy(-25);
    }

    public final int getTextHeight() {
        // Same formula as contentHeight; it needs setText to have run, since lines starts null.
        return lines.length * (font.getHeight() + lineGap);
    }

    private void scrollBy(int amount) {
        this.scrollOffset += amount;

        // Clamps the offset to 0..max(0, contentHeight - visibleHeight); when the text fits, the
        // upper bound is 0 and scrolling does nothing.
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset > this.contentHeight - this.visibleHeight) {
            this.scrollOffset = Math.max(0, this.contentHeight - this.visibleHeight);
        }

        // Scales the offset into the visible height. Example: visible 200, content 400 and offset
        // 25 give 12.
        this.scrollbarThumbY = (visibleHeight * scrollOffset) / contentHeight;
    }

    public final void setText(String text) {
        Font font= this.font;
        int maxWidth= this.textWidth;
        String nextWord="";
        // a "!" right after a space marks a forced line break
        String newLine="!";
        Vector linesVec = new Vector();
        StringBuffer buffer = new StringBuffer();
		int lineWidth=0,wordStart=0,nextSpace=0,lastSpace=0,spaceWidth=0;
		// Words are cut at single spaces; when no space remains, the end of the text serves as the
		// last break.
		nextSpace=text.indexOf(' ');
		if(nextSpace==-1)
		nextSpace=text.length();
		spaceWidth=font.stringWidth(" ");
		while(nextSpace!=-1)
		{
			String newWord=text.substring(wordStart,nextSpace);
			// Reads the one character after the space that ends the word, to detect a forced
			// break.
			nextWord=nextSpace<text.length()-1?text.substring(nextSpace+1,nextSpace+2):"";
			int newWordWidth=font.stringWidth(newWord);
			lineWidth+=newWordWidth;
			if(buffer.length()>0)
			{
				lineWidth+=spaceWidth;
			}

			// Greedy wrap: a word that would push a non-empty line past maxWidth starts a new
			// line, while a single word wider than maxWidth stays whole on its own line.
			if((buffer.length()>0 && lineWidth>maxWidth )|| newLine.equalsIgnoreCase(nextWord))
			{
				// Forced-break trace for "aa !bb": "aa" is appended and flushed, lineWidth resets
				// to 0, and wordStart skips both the space and the "!", so the next word is "bb".
				if(newLine.equalsIgnoreCase(nextWord))
				buffer.append(buffer.length()>0?" ":"").append(newWord);
				linesVec.addElement(buffer.toString());
				buffer.setLength(0);
				if(!newLine.equalsIgnoreCase(nextWord))
				buffer.append(newWord);
				lineWidth=newLine.equalsIgnoreCase(nextWord)?0:newWordWidth;
			}
			else
			{
				if(buffer.length()>0)
				buffer.append(' ');
				buffer.append(newWord);
			}

			lastSpace=nextSpace;
			if(nextSpace==text.length())
			break;
			if(newLine.equalsIgnoreCase(nextWord))
				wordStart=lastSpace+2;
				else
				wordStart=lastSpace+1;
			nextSpace=text.indexOf(' ',wordStart);
			if(nextSpace==-1)
			nextSpace=text.length();
		}
		// An empty text still gives one (empty) line, so contentHeight is never 0.
		if(buffer.length()>0 || linesVec.size()==0)
		linesVec.addElement(buffer.toString());

		String[] textLines=new String[linesVec.size()];
		linesVec.copyInto(textLines);
        this.lines = textLines;
        this.contentHeight =this.lines.length * (this.lineGap + this.font.getHeight());

        // Thumb length is visibleHeight times the visible fraction: visible 200 and content 400
        // give 100, capped at visibleHeight when all the text fits.
        this.scrollbarThumbHeight = Math.min(this.visibleHeight,
                (this.visibleHeight * this.visibleHeight) / this.contentHeight);

        // New text always starts scrolled to the top.
        this.scrollbarThumbY = 0;
        this.scrollOffset = 0;

    }
}
