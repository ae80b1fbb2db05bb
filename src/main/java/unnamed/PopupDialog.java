package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single modal popup kept in static state. Modes are 0 timed or confirm-to-close message, 1
 * two-button confirm, 2 list, 3 numeric counter. It opens and closes over several frames inside
 * render.
 */
public final class PopupDialog
{
	private static int margin;
	private static int padding;
	private static boolean visible;
	private static byte mode;
	private static int openDepth;
	private static int resultCode;
	private static int actionId;
	private static boolean hasTitle;
	private static TextBox textBox;
	private static Callback callback;
	private static int tickCount;
	private static int durationTicks;
	private static boolean opening;
	private static boolean closing;
	private static boolean finished;
	private static boolean hasInputField;
	private static int contentHeight;
	private static String leftText;
	private static String rightText;
	private static int counterValue;
	private static int minValue;
	private static int maxValue;
	private static String[] items;
	private static String[] pendingItems;
	private static boolean hasPendingItems;
	private static int itemIndex;
	private static int itemY;
	private static Image backImage;
	private static Image rightImage;
	private static int backColor;
	private static int alpha;
	private static int currentWidth;
	private static int currentHeight;
	private static int screenWidth;
	private static int screenHeight;
	private static boolean leftPicked;
	private static boolean rightPicked;
	private static int selectedIndex;
	private static int textColor;
	private static int itemColor;
	private static int selectedColor;
	private static String separator;
	private static String lineBreak;
	private static boolean usePaletteCodes;
	private static boolean keepLineBreaks;
	private static boolean smallFont;
	private static int lineSpacing;
	private static LifecycleListener listener;
	private static int offsetMode;
	private static int offsetValue;
	private static boolean iconMode;
	private static boolean leftInputEnabled;
	private static int frameIndex;
	private static boolean hasLeftButton;
	private static boolean hasRightButton;

	static
	{
		PopupDialog.margin=7;
		PopupDialog.padding=7;
		PopupDialog.visible=false;
		PopupDialog.mode=0;
		PopupDialog.openDepth=0;
		// resultCode -1 means the listener is not called on close; picks are then read by polling
		// isLeftPicked.
		PopupDialog.resultCode=-1;
		PopupDialog.actionId=-1;
		PopupDialog.hasTitle=false;
		PopupDialog.textBox=new TextBox();
		PopupDialog.callback=null;
		PopupDialog.tickCount=0;
		PopupDialog.durationTicks=0;
		PopupDialog.opening=false;
		PopupDialog.closing=false;
		PopupDialog.finished=false;
		PopupDialog.hasInputField=false;
		PopupDialog.contentHeight=0;
		PopupDialog.counterValue=0;
		PopupDialog.minValue=0;
		PopupDialog.maxValue=0;
		PopupDialog.pendingItems=null;
		PopupDialog.hasPendingItems=false;
		PopupDialog.itemIndex=0;
		PopupDialog.itemY=0;
		PopupDialog.backImage=null;
		PopupDialog.rightImage=null;
		PopupDialog.currentWidth=0;
		PopupDialog.currentHeight=0;
		PopupDialog.screenWidth=240;
		PopupDialog.screenHeight=320;
		PopupDialog.leftPicked=false;
		PopupDialog.rightPicked=false;
		PopupDialog.selectedIndex=0;
		PopupDialog.usePaletteCodes=false;
		PopupDialog.keepLineBreaks=false;
		PopupDialog.smallFont=false;
		PopupDialog.listener=null;
		PopupDialog.offsetMode=0;
		PopupDialog.offsetValue=0;
		PopupDialog.iconMode=false;
		PopupDialog.leftInputEnabled=false;
		PopupDialog.frameIndex=0;
		PopupDialog.hasLeftButton=false;
		PopupDialog.hasRightButton=false;
	}
	
	/**
	 * Call once before use: it sets a 15-pixel margin and padding, the text style and colors, and
	 * a 240x320 screen.
	 */
	public static void init(final LifecycleListener listener)
	{
		PopupDialog.listener=listener;
		PopupDialog.smallFont=true;
		PopupDialog.lineSpacing=5;
		PopupDialog.separator="|";
		PopupDialog.lineBreak="\\";
		PopupDialog.usePaletteCodes=true;
		PopupDialog.keepLineBreaks=false;
		final int textColor=16777079;
		PopupDialog.textBox.defaultColor=textColor;
		final int selectedColor=4390656;
		final int itemColor=16777079;
		PopupDialog.textColor=textColor;
		PopupDialog.itemColor=itemColor;
		PopupDialog.selectedColor=selectedColor;
		PopupDialog.screenWidth=Math.min(240,240);
		PopupDialog.screenHeight=Math.min(320,320);
		PopupDialog.hasInputField=false;
		PopupDialog.margin=15;
		PopupDialog.padding=15;
		PopupDialog.backImage=null;
		PopupDialog.backColor=16777215;
		PopupDialog.alpha=95;
		PopupDialog.callback=null;
		PopupDialog.rightImage=null;
	}
	
	/**
	 * Opens a sample popup for the keys '9', '0', '*', '#' and '7', but only while no popup or
	 * message queue is active.
	 */
	public static void handleKeyState()
	{
		if (!isActive())
		{
			switch (GameScreen.lastKeyCode)
			{
				case 57:
				{
					// Counter mode: an optional title, the value line, and two lines for the
					// buttons, with the value limited to 0..100.
					PopupDialog.mode=3;
					PopupDialog.resultCode=2;
					++PopupDialog.openDepth;
					PopupDialog.opening=true;
					PopupDialog.closing=false;
					PopupDialog.finished=false;
					PopupDialog.visible=true;
					PopupDialog.contentHeight=0;
					PopupDialog.hasTitle=false;
					if ("数量"!=null&&!"数量".equals(""))
					{
						PopupDialog.hasTitle=true;
						layoutText("数量",PopupDialog.screenWidth-(PopupDialog.margin<<1));
						PopupDialog.contentHeight=PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)+5;
					}
					PopupDialog.contentHeight=PopupDialog.contentHeight+TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)+5+(TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)<<1);
					PopupDialog.minValue=0;
					PopupDialog.maxValue=100;
					PopupDialog.counterValue=PopupDialog.minValue;
					break;
				}
				case 48:
				{
					PopupDialog.showConfirm(0,"是否返回主菜单？","是","否");
					break;
				}
				case 42:
				{
					PopupDialog.showMessage("提示信息。按5返回",-1);
					break;
				}
				case 35:
				{
					PopupDialog.showList(1,"以下选项：",new String[] { "000","111","222" });
					break;
				}
				// Shows the first queued message now; render shows each later one after the
				// previous one closes.
				case 55:
				{
					PopupDialog.actionId=3;
					PopupDialog.pendingItems=new String[] { "000","111","222" };
					PopupDialog.hasPendingItems=true;
					PopupDialog.itemIndex=0;
					PopupDialog.itemY=20;
					PopupDialog.showMessage(PopupDialog.pendingItems[PopupDialog.itemIndex],20);
					++PopupDialog.itemIndex;
					break;
				}
			}
		}
	}
	
	public static void setLeftInputEnabled(final boolean leftInputEnabled)
	{
		PopupDialog.leftInputEnabled=leftInputEnabled;
	}
	
	public static void setIconMode(final boolean iconMode)
	{
		PopupDialog.iconMode=iconMode;
	}
	
	public static void setOffset(final int offsetMode,final int offsetValue)
	{
		PopupDialog.offsetMode=offsetMode;
		PopupDialog.offsetValue=offsetValue;
	}
	
	public static int getResultId()
	{
		return PopupDialog.resultCode;
	}
	
	public static int getActionId()
	{
		return PopupDialog.actionId;
	}
	
	/**
	 * Stays true while queued messages remain, even between two messages.
	 */
	public static boolean isActive()
	{
		return (PopupDialog.visible||PopupDialog.hasPendingItems);
	}
	
	public static int getSelectedIndex()
	{
		return PopupDialog.selectedIndex;
	}
	
	/**
	 * True only for dialogs opened with resultCode -1, whose picks are not delivered through the
	 * listener.
	 */
	public static boolean isLeftPicked()
	{
		return PopupDialog.resultCode==-1&&PopupDialog.leftPicked;
	}
	
	public static boolean isRightPicked()
	{
		return PopupDialog.rightPicked;
	}
	
	public static void clearPicks()
	{
		PopupDialog.rightPicked=(PopupDialog.leftPicked=false);
	}
	
	/**
	 * Call once per frame. Besides drawing, it advances the open and close animation and handles
	 * the key for the current frame.
	 */
	public static void render(final Graphics graphics)
	{
		if (!PopupDialog.visible)
		{
			// Queued messages are shown one after another
			if (PopupDialog.hasPendingItems)
			{
				if (PopupDialog.itemIndex<PopupDialog.pendingItems.length)
				{
					PopupDialog.showMessage(PopupDialog.pendingItems[PopupDialog.itemIndex],PopupDialog.itemY);
					++PopupDialog.itemIndex;
				}
				else
				{
					PopupDialog.pendingItems=null;
					PopupDialog.itemIndex=0;
					PopupDialog.hasPendingItems=false;
					if (PopupDialog.actionId!=-1)
					{
						// Fires only after the last queued message has closed, and only when an
						// action id was set.
						PopupDialog.listener.onMessagesDone();
					}
				}
			}
			return;
		}
		int screenWidth=PopupDialog.screenWidth;
		int screenHeight=PopupDialog.screenHeight;
		// The box height is the content plus twice the padding, capped at the screen height and
		// never below two lines plus twice the padding. Example: content 40, padding 15 gives 70.
		if (!PopupDialog.hasInputField)
		{
			if (screenHeight>PopupDialog.contentHeight+(PopupDialog.padding<<1))
			{
				screenHeight=PopupDialog.contentHeight+(PopupDialog.padding<<1);
			}
			if (screenHeight<(TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)<<1)+(PopupDialog.padding<<1))
			{
				screenHeight=(TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)<<1)+(PopupDialog.padding<<1);
			}
		}
		// Grows by a fifth of the target each frame and finishes one frame after it passes the
		// target. A height of 100 goes 20, 40, 60, 80, 100, then clamps on the sixth frame.
		if (PopupDialog.opening)
		{
			PopupDialog.finished=false;
			PopupDialog.currentWidth+=screenWidth/5;
			if (PopupDialog.currentWidth>screenWidth)
			{
				PopupDialog.currentWidth=screenWidth;
			}
			PopupDialog.currentHeight+=screenHeight/5;
			if (PopupDialog.currentHeight>screenHeight)
			{
				PopupDialog.currentHeight=screenHeight;
				PopupDialog.finished=true;
				PopupDialog.opening=false;
			}
		}
		else if (PopupDialog.closing)
		{
			PopupDialog.finished=false;
			PopupDialog.currentWidth-=screenWidth/5;
			if (PopupDialog.currentWidth<0)
			{
				PopupDialog.currentWidth=0;
			}
			PopupDialog.currentHeight-=screenHeight/5;
			if (PopupDialog.currentHeight<0)
			{
				// Fully closed: offsets, icon mode and left input reset here, so they must be set
				// again for the next popup.
				PopupDialog.currentHeight=0;
				PopupDialog.closing=false;
				PopupDialog.visible=false;
				PopupDialog.setOffset(0,0);
				PopupDialog.iconMode=false;
				PopupDialog.leftInputEnabled=false;
				if (PopupDialog.resultCode!=-1)
				{
					// clearPicks clears both flags, so at most one of the two callbacks fires.
					if (PopupDialog.leftPicked)
					{
						PopupDialog.clearPicks();
						PopupDialog.listener.onLeftPicked();
					}
					if (PopupDialog.rightPicked)
					{
						PopupDialog.clearPicks();
						PopupDialog.listener.onRightPicked();
					}
				}
			}
		}
		// Centered horizontally on a fixed 240-pixel width. Vertically, mode 0 centers on 320 plus
		// the offset, mode 1 places the box relative to the top, and any other mode relative to
		// the bottom.
		final int n=(240-PopupDialog.currentWidth)/2;
		int n2;
		if (PopupDialog.offsetMode==0)
		{
			n2=(320-PopupDialog.currentHeight)/2+PopupDialog.offsetValue;
		}
		else if (PopupDialog.offsetMode==1)
		{
			n2=PopupDialog.offsetValue+screenHeight/2-PopupDialog.currentHeight/2;
		}
		else
		{
			n2=320-PopupDialog.offsetValue-screenHeight/2-PopupDialog.currentHeight/2;
		}
		drawBox(graphics,n,n2,PopupDialog.currentWidth,PopupDialog.currentHeight);
		// Content and keys are handled only once fully open, so no key press acts during the
		// animation.
		if (!PopupDialog.finished)
		{
			return;
		}
		// The text block is lineCount lines minus one trailing gap. Example: 3 lines of height 20
		// with spacing 5 give 55, so drawing starts 27 pixels above the box center.
		final int n3=n2+screenHeight/2-((PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)-PopupDialog.lineSpacing)/2);
		switch (PopupDialog.mode)
		{
			case 3:
			{
				int n4=n3;
				if (PopupDialog.hasTitle)
				{
					PopupDialog.textBox.drawLinesWithOptions((PopupDialog.textBox.lineCount==1)?120:(n+PopupDialog.margin),n4,(PopupDialog.textBox.lineCount==1)?17:20,PopupDialog.smallFont,PopupDialog.lineSpacing,true,true,2,PopupDialog.callback);
					n4+=PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)+5;
				}
				graphics.setColor(16711935);
				TextBox.drawText(new StringBuffer().append("").append(PopupDialog.counterValue).toString(),120,n4,17);
				// Cycles 0..3.
				PopupDialog.frameIndex=(PopupDialog.frameIndex+1)%4;
				graphics.setColor(PopupDialog.textColor);
				final int n5=n+PopupDialog.margin;
				final int n6=n+screenWidth-PopupDialog.margin;
				TextBox.drawText("确认",n5,n2+screenHeight-PopupDialog.padding-1,36);
				TextBox.drawText("返回",n6,n2+screenHeight-PopupDialog.padding-1,40);
				// Held keys repeat after a short idle delay
				switch ((GameScreen.idleFrames>5)?GameScreen.pressedKey:GameScreen.lastKeyCode)
				{
					case 52:
					case -3:
					{
						// Decreases only while above minValue and increases only while below
						// maxValue, so the value stays in range.
						if (PopupDialog.counterValue>PopupDialog.minValue)
						{
							--PopupDialog.counterValue;
							break;
						}
						break;
					}
					case 54:
					case -4:
					{
						if (PopupDialog.counterValue<PopupDialog.maxValue)
						{
							++PopupDialog.counterValue;
							break;
						}
						break;
					}
					case -7:
					{
						PopupDialog.dismiss();
						break;
					}
					case -5:
					case 53:
					case -6:
					{
						PopupDialog.leftPicked=true;
						PopupDialog.dismiss();
						break;
					}
				}
				break;
			}
			case 1:
			{
				PopupDialog.textBox.drawLinesWithOptions(PopupDialog.iconMode?(n+PopupDialog.margin):120,n3,PopupDialog.iconMode?20:17,PopupDialog.smallFont,PopupDialog.lineSpacing,true,true,2,PopupDialog.callback);
				if (PopupDialog.iconMode)
				{
					if (PopupDialog.hasLeftButton)
					{
						// Icon mode draws image buttons in the bottom corners instead of the text
						// boxes.
						graphics.drawImage(Images.activeImage.getImage(PopupDialog.leftText.equals("继续")?3:4),1,319,36);
					}
					if (PopupDialog.hasRightButton)
					{
						graphics.drawImage(Images.activeImage.getImage(PopupDialog.rightText.equals("继续")?3:(PopupDialog.rightText.equals("取消")?2:6)),239,319,40);
					}
				}
				else
				{
					graphics.setColor(PopupDialog.textColor);
					final int n7=n2+screenHeight;
					// Two 50x30 boxes just below the dialog. Labels are centered at x 50 and 190,
					// the box centers, and placed vertically halfway inside the 30-pixel height.
					drawBox(graphics,25,n7,50,30);
					drawBox(graphics,165,n7,50,30);
					final String leftText=PopupDialog.leftText;
					final int n8=50;
					final int n9=n7+(30-TextBox.getLineHeight(PopupDialog.smallFont,0))/2;
					TextBox.drawText(leftText,n8,n9,17,PopupDialog.smallFont);
					final String rightText=PopupDialog.rightText;
					final int n10=190;
					final int n11=n7+(30-TextBox.getLineHeight(PopupDialog.smallFont,0))/2;
					TextBox.drawText(rightText,n10,n11,17,PopupDialog.smallFont);
				}
				// The '5' and select keys pick left only when enabled for this popup.
				if (PopupDialog.leftInputEnabled)
				{
					switch (GameScreen.lastKeyCode)
					{
						case 53:
						case -5:
						{
							if (PopupDialog.hasLeftButton)
							{
								PopupDialog.leftPicked=true;
								PopupDialog.dismiss();
								// -1 marks that a button was picked rather than a list entry.
								PopupDialog.selectedIndex=-1;
								break;
							}
							break;
						}
					}
				}
				switch (GameScreen.lastKeyCode)
				{
					case -7:
					{
						if (PopupDialog.hasRightButton)
						{
							PopupDialog.rightPicked=true;
							PopupDialog.dismiss();
							PopupDialog.selectedIndex=-1;
							break;
						}
						break;
					}
					case -6:
					{
						if (PopupDialog.hasLeftButton)
						{
							PopupDialog.leftPicked=true;
							PopupDialog.dismiss();
							PopupDialog.selectedIndex=-1;
							break;
						}
						break;
					}
				}
				break;
			}
			case 2:
			{
				// Items are centered vertically. A title moves the list up by half its own height
				// and is drawn above it.
				int n12=n2+screenHeight/2-(PopupDialog.items.length*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)-PopupDialog.lineSpacing)/2;
				if (PopupDialog.hasTitle)
				{
					n12-=(PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)-PopupDialog.lineSpacing)/2;
					PopupDialog.textBox.drawLinesWithOptions((PopupDialog.textBox.lineCount==1)?120:(n+PopupDialog.margin),n12,(PopupDialog.textBox.lineCount==1)?17:20,PopupDialog.smallFont,PopupDialog.lineSpacing,true,true,2,PopupDialog.callback);
					n12+=(PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)+5);
				}
				for (int i=0;i<PopupDialog.items.length;++i)
				{
					graphics.setColor((i==PopupDialog.selectedIndex)?PopupDialog.selectedColor:PopupDialog.itemColor);
					TextBox.drawText(PopupDialog.items[i],120,n12,17,PopupDialog.smallFont);
					if (PopupDialog.selectedIndex==i)
					{
						GameCanvas.drawSpinner(graphics,120-GameScreen.font.stringWidth(PopupDialog.items[i])/2-10,n12+TextBox.getLineHeight(PopupDialog.smallFont,0)/2,10,1);
					}
					n12+=TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing);
				}
				switch (GameScreen.lastKeyCode)
				{
					case 56:
					case -2:
					{
						// Wraps around, so with 3 items, down from index 2 goes to 0 and up from 0
						// goes to 2.
						if (++PopupDialog.selectedIndex>PopupDialog.items.length-1)
						{
							PopupDialog.selectedIndex=0;
							break;
						}
						break;
					}
					case 50:
					case -1:
					{
						if (--PopupDialog.selectedIndex<0)
						{
							PopupDialog.selectedIndex=PopupDialog.items.length-1;
							break;
						}
						break;
					}
					case -7:
					{
						PopupDialog.rightPicked=true;
						PopupDialog.dismiss();
						break;
					}
					case 53:
					case -6:
					case -5:
					{
						PopupDialog.leftPicked=true;
						PopupDialog.dismiss();
						break;
					}
				}
				break;
			}
			case 0:
			{
				PopupDialog.textBox.drawLinesWithOptions(PopupDialog.iconMode?(n+PopupDialog.margin):120,n3,PopupDialog.iconMode?20:17,PopupDialog.smallFont,PopupDialog.lineSpacing,true,true,2,PopupDialog.callback);
				// A duration of -1 keeps the message until it is confirmed
				if (PopupDialog.durationTicks==-1)
				{
					// In icon mode this branch draws no prompt and reads no key.
					if (!PopupDialog.iconMode)
					{
						final Graphics graphics2=graphics;
						final Image image=Images.smallImage.getImage(100);
						final int n13=120;
						final int n14=n2+PopupDialog.currentHeight+1-10;
						graphics2.drawImage(image,n13,n14,17);
						if (GameScreen.lastKeyCode==53||GameScreen.lastKeyCode==-5)
						{
							PopupDialog.dismiss();
						}
					}
					return;
				}
				// Counts rendered frames once fully open; tickCount is reset on show and on
				// dismiss.
				if (++PopupDialog.tickCount>=PopupDialog.durationTicks)
				{
					PopupDialog.dismiss();
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * Shows text in mode 0. durationTicks is a frame count, or -1 to wait for '5' or the select
	 * key.
	 */
	public static void showMessage(final String text,final int durationTicks)
	{
		PopupDialog.mode=0;
		PopupDialog.resultCode=-1;
		++PopupDialog.openDepth;
		PopupDialog.tickCount=0;
		PopupDialog.durationTicks=durationTicks;
		PopupDialog.opening=true;
		PopupDialog.closing=false;
		PopupDialog.finished=false;
		PopupDialog.visible=true;
		layoutText(text,PopupDialog.screenWidth-(PopupDialog.margin<<1));
		PopupDialog.contentHeight=PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing);
		if (durationTicks==-1)
		{
			if (PopupDialog.rightImage!=null)
			{
				PopupDialog.contentHeight+=PopupDialog.rightImage.getHeight();
			}
		}
		if (!PopupDialog.iconMode)
		{
			Sound.playShortSound(77);
		}
	}
	
	public static void showChoice(final String text,final String leftText,final String rightText)
	{
		showConfirm(-1,text,leftText,rightText);
	}
	
	/**
	 * A button appears only for non-empty text. A resultCode other than -1 makes the closing
	 * animation call onLeftPicked or onRightPicked.
	 */
	public static void showConfirm(final int resultCode,final String text,final String leftText,final String rightText)
	{
		PopupDialog.mode=1;
		PopupDialog.resultCode=resultCode;
		++PopupDialog.openDepth;
		PopupDialog.opening=true;
		PopupDialog.closing=false;
		PopupDialog.finished=false;
		PopupDialog.visible=true;
		PopupDialog.leftText=leftText;
		PopupDialog.rightText=rightText;
		PopupDialog.hasLeftButton=(leftText!=null&&!leftText.equals(""));
		PopupDialog.hasRightButton=(rightText!=null&&!rightText.equals(""));
		layoutText(text,PopupDialog.screenWidth-(PopupDialog.margin<<1));
		PopupDialog.contentHeight=PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing);
		new StringBuffer().append("lines = ").append(PopupDialog.textBox.lineCount).toString();
		new StringBuffer().append("contentH = ").append(PopupDialog.contentHeight).toString();
		if (!PopupDialog.iconMode)
		{
			Sound.playShortSound(77);
		}
	}
	
	/**
	 * An empty or null title is skipped. selectedIndex starts at 0, and items must be non-empty
	 * for the wraparound to stay in range.
	 */
	public static void showList(final int resultCode,final String text,final String[] items)
	{
		PopupDialog.mode=2;
		PopupDialog.resultCode=resultCode;
		++PopupDialog.openDepth;
		PopupDialog.selectedIndex=0;
		PopupDialog.opening=true;
		PopupDialog.closing=false;
		PopupDialog.finished=false;
		PopupDialog.visible=true;
		PopupDialog.contentHeight=0;
		PopupDialog.hasTitle=false;
		if (text!=null&&!text.equals(""))
		{
			PopupDialog.hasTitle=true;
			layoutText(text,PopupDialog.screenWidth-(PopupDialog.margin<<1));
			PopupDialog.contentHeight=PopupDialog.textBox.lineCount*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing)+5;
		}
		PopupDialog.items=items;
		PopupDialog.contentHeight+=items.length*TextBox.getLineHeight(PopupDialog.smallFont,PopupDialog.lineSpacing);
	}
	
	public static int getCounterValue()
	{
		return PopupDialog.counterValue;
	}
	
	/**
	 * Only starts the closing animation; visible stays true until render finishes it.
	 */
	public static void dismiss()
	{
		--PopupDialog.openDepth;
		PopupDialog.tickCount=0;
		PopupDialog.closing=true;
		PopupDialog.finished=false;
	}
	
	private static void drawBox(final Graphics graphics,final int x,final int y,final int w,final int h)
	{
		GameCanvas.drawFramedPanel(graphics,x,y,w,h);
	}
	
	/**
	 * Wraps text to the given width: with the init values that is 240 - 2*15 = 210 pixels.
	 */
	private static void layoutText(final String text,final int width)
	{
		PopupDialog.textBox.setText(text);
		PopupDialog.textBox.setSize(240,320);
		PopupDialog.textBox.rewrapText(width,PopupDialog.smallFont,PopupDialog.lineBreak,PopupDialog.separator,PopupDialog.usePaletteCodes,PopupDialog.keepLineBreaks);
	}
}
