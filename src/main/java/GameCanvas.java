/*
 * Runs the game's screens as a state machine held in the static field state. A loader thread moves
 * loadStep forward while it reads images and builds the score/settings store, the sound manager
 * and the text holder. It then switches state to the title screen and starts the canvas's own
 * repaint loop. paint calls one painter per state, drawing into a back buffer when one exists, and
 * keyPressed is the only place that changes state. The selection field tracks the highlighted row,
 * and inGame decides whether a menu returns to the pause menu or the main menu.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Used for asynchronous image and resource loading
class LoaderThread implements Runnable
{
	Thread thread;
	GameCanvas canvas;
	
	/**
	 * The thread starts inside this constructor, so run can change the canvas while the GameCanvas
	 * constructor is still finishing.
	 */
	public LoaderThread(GameCanvas canvas)
	{
		this.canvas = canvas;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Order matters here: state is set to the logo screen first so repaints show the progress bar,
	 * and player must exist before state becomes the title screen because title painting calls
	 * player.playBackground(). Any exception ends the sequence silently, leaving state on the logo
	 * screen with no repaint loop started.
	 */
	public void run()
	{
		try
		{
			canvas.state = GameCanvas.STATE_LOGO_BACK;
			canvas.loadImages();
			canvas.player = new SoundManager(canvas.midlet);
			canvas.highScoreStore = new HighScoreStore(canvas);
			canvas.highScoreStore.loadScores();
			canvas.highScoreStore.initSettings();
			canvas.highScoreStore.loadSettings();
			canvas.texts = new GameTexts(canvas);
			canvas.state = GameCanvas.STATE_TITLE;
			// Until this thread starts, the only repaints come from the repaint calls inside
			// loadImages.
			canvas.gameThread = new Thread(canvas);
			canvas.gameThread.start();
		} catch (Exception e)
		{}
		
	} 
}

// main class for handling user, UI drawing
public class GameCanvas 
	extends		FullCanvas
	implements 	Runnable 
{
	// Values of the screen state
	static final int STATE_LOGO_BACK = 0;
	static final int STATE_TITLE = 1;
	static final int STATE_GAME_MENU = 2;
	static final int STATE_GAME = 3;
	static final int STATE_HI_SCORE = 4;
	static final int STATE_OPTIONS = 5;
	static final int STATE_HELP = 6;
	static final int STATE_CREDITS = 7;
	static final int STATE_PAUSE_COMMON = 9;
	static final int STATE_GAME_LEVEL_SELECT = 10;
	static final int STATE_INTRO = 66;
	
	// Constants related to menu generation and drawing
	static final byte LOAD_STEPS = 20;
	static final byte STATE_COUNT = 3;
	/**
	 * Sets the size of the three score arrays and the number of rows paintScores draws.
	 */
	static final byte SCORE_ROWS = 5;
	
	/**
	 * Milliseconds run sleeps between repaint requests.
	 */
	public static final int FRAME_DELAY = 10;
	public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	public static final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int ANCHOR_TOP_CENTER = Graphics.TOP | Graphics.HCENTER;
	public static final int WHITE = 0xffffff;
	public static final int BLACK = 0;
	public static final int PALE_YELLOW = 0xffff51;
	
	protected int keyFire;
	protected int keyLeft,keyRight,keyUp,keyDown;
	static int screenWidth,screenHeight;
	/**
	 * Set to 1 on a key press and cleared on release, so a second press, or a repeat routed
	 * through keyPressed, is ignored while a key is held.
	 */
	int keyBusy = 0;
	
	/**
	 * Static and shared with LoaderThread, which moves it from the logo screen to the title
	 * screen.
	 */
	static int  state = STATE_LOGO_BACK;
	/**
	 * Counts from 0 to 20 during loadImages and sets the width of the logo screen's progress bar.
	 */
	static byte loadStep = 0,pendingKey = 0;
	static HighScoreStore highScoreStore;
	static SoundManager   player;
	GameTexts texts;
	Thread gameThread;
	LoaderThread loader;
	/**
	 * True after a game is paused; the menu then shows item 0 and keyPressed uses the pause-menu
	 * numbering.
	 */
	boolean  inGame = false;
	/**
	 * 0 means sound is on: paintOptions shows "On" for 0, and the high score sound plays only when
	 * it is 0.
	 */
	static int soundOn = 0;
	/**
	 * Index of the highlighted row, counted from the first row drawn rather than from the start of
	 * the item array.
	 */
	byte selection = 0;
	/**
	 * The intro screen is shown only while this is above 0, and each showing decrements it.
	 */
	static int introPlays = 0;
	/**
	 * Wrapped lines for the intro, help and about screens. They are rebuilt just before each of
	 * those screens opens and set to null when leaving help or about; null entries are skipped
	 * when drawing.
	 */
	private static String []textLines;
	static GameMidlet  midlet;
	/**
	 * Created only when isDoubleBuffered() returns true; paint draws into it and then copies it to
	 * the screen.
	 */
	Image backBuffer;
	
	static Image logoImage,bgImage,titleImage,anykeyImage;
	static Image gridImage,borderImage,buttonsImage,shadowImage;
	public	     Image arrowImage;
	
	BugBoard board;
	
	/**
	 * Index i of playerNames, scores and levels together form row i of the table drawn by
	 * paintScores.
	 */
	static          String []playerNames = new String[SCORE_ROWS];
	static          int    [] scores   	 = new int[SCORE_ROWS];
	static          int    [] levels     = new int[SCORE_ROWS];

	/**
	 * scrollOffset moves help and about text by scrollOffset*8 pixels; the help screen keeps
	 * it between 0 and -47.
	 */
	int lastOption = 0; byte frameCounter = 0, scrollStep = 0,scrollOffset=0;
	int textStep = 0;
	
	
	// Loads always used UI images
	public void loadImages()
	{
		// Each step increments loadStep and requests a repaint so the logo screen's bar grows;
		// some steps also load an image and others only advance the bar. An exception skips the
		// remaining steps but is caught here, so LoaderThread.run still continues.
		try
		{
			loadStep++; 			repaint();arrowImage = Image.createImage("/arrow.png"); 			
			loadStep++; 			repaint();
			loadStep++; 			repaint();gridImage = Image.createImage("/grid.png");
			loadStep++; 			repaint();
			loadStep++; 			repaint();anykeyImage = Image.createImage("/anykey.png");					  
			loadStep++; 			repaint();
			loadStep++; 			repaint();buttonsImage = Image.createImage("/buttons.png");
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();borderImage = Image.createImage("/border.png"); 			
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
			loadStep++; 			repaint();
		} catch (Exception e){}
	}

	/**
	 * Drives all later painting, including the board during play, by asking for a repaint every
	 * FRAME_DELAY milliseconds without end.
	 */
	public void run()
	{
		while (true)
		{
			repaint();
			try
			{
				Thread.sleep(FRAME_DELAY);
			} catch (Exception e){} 
		}
	}
	
	/**
	 * Screen size goes into static fields used by every painter. The logo, background and title
	 * images load here, synchronously, so the logo screen can draw before the loader thread has
	 * done anything.
	 */
	public GameCanvas(GameMidlet midlet)
	{
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight= getHeight();
		// Maps the game actions to key codes once, so keyPressed can compare against them
		// directly.
		keyFire  = getKeyCode(Canvas.FIRE);
		keyLeft  = getKeyCode(Canvas.LEFT);
		keyRight = getKeyCode(Canvas.RIGHT);
		keyUp	 = getKeyCode(Canvas.UP);
		keyDown  = getKeyCode(Canvas.DOWN);
		try
		{
			logoImage 	=  Image.createImage("/logo.png");
			bgImage		=  Image.createImage("/bg.png");
			titleImage 	=  Image.createImage("/title.png");
		} catch (Exception e) 
		{
			System.out.println("error is here" + e); 
		}
		// The loader starts before backBuffer is assigned, so early paints may go straight to the
		// screen's Graphics.
		loader 		= 	new LoaderThread(this);
		if (isDoubleBuffered())
			backBuffer = Image.createImage(screenWidth,screenHeight);
	}
	
	
	/**
	 * When the canvas is hidden during play, it moves to the pause menu so play does not resume at
	 * once on return; inGame true makes the menu show its first item.
	 */
	protected void hideNotify()
	{
		if (state == STATE_GAME)
		{
			inGame = true;
			state  = STATE_PAUSE_COMMON;
		}
		repaint();
	}
	
	protected void paint(Graphics screen)
	{
		Graphics g = screen;
		// Drawing goes into the back buffer when one exists and is copied to the screen at the end
		// of paint.
		if (backBuffer != null)
			g = backBuffer.getGraphics();
		g.setFont(font);
		
		// Clears to black each frame; screens with a background then paint over it.
		g.setColor(BLACK);
		g.fillRect(0,0,screenWidth,screenHeight);
		if (state == STATE_LOGO_BACK)
		{
			g.setColor(WHITE);
			g.fillRect(0,0,screenWidth,screenHeight);
			g.setClip(0,0,screenWidth,screenHeight);
			g.drawImage(logoImage,screenWidth/2-10,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xff9900);
			g.drawRect(15,100,100,6);
			g.setColor(0x3c84be);												
			// Bar width scales loadStep over 20 steps onto 100 pixels, for example loadStep 10
			// gives 100*10/20 = 50 pixels.
			g.fillRect(15,100,100*loadStep/LOAD_STEPS,6);
			g.setColor(BLACK);
			g.drawString("www.studio.example",screenWidth/2,115,Graphics.TOP | Graphics.HCENTER);
		}
		else if (state == STATE_TITLE)
		{
			// The logo image is dropped the first time the title screen paints, since the logo
			// screen is not shown again.
			if (logoImage != null)
			{
				logoImage = null;
				Runtime.getRuntime().gc();
			}
			g.setColor(WHITE);
			g.drawImage(titleImage,0,0,Graphics.TOP | Graphics.LEFT);
			g.drawImage(anykeyImage,61,120,Graphics.TOP | Graphics.LEFT);
			// Called on every title repaint, roughly every FRAME_DELAY milliseconds.
			player.playBackground();
		}
		else if (state == STATE_GAME_MENU || state == STATE_PAUSE_COMMON)
			paintMainMenu(g);
		else if (state == STATE_GAME)
		    board.paint(g);
		else if (state == STATE_HI_SCORE)
			paintScores(g);
		else if (state == STATE_OPTIONS)
			paintOptions(g);
		else if (state == STATE_HELP)
			paintScrollingText(g);
		else if (state == STATE_INTRO)
			paintIntro(g);
		else if (state == STATE_CREDITS)
			paintCredits(g);
		else if (state == STATE_GAME_LEVEL_SELECT)
			paintMenu(g);
		if (g != screen)
			screen.drawImage(backBuffer,0,0,Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws the difficulty list with rows 20 pixels apart from y=20. Every label starts at the
	 * column that would centre mainMenuItems[2], so the labels are left aligned with each other;
	 * the selected row is red and gets the cursor.
	 */
	public void paintMenu(Graphics g)
	{
		paintBackground(g);
		int x = screenWidth/2 - font.stringWidth(GameTexts.mainMenuItems[2]) / 2;
		int y = 20;
		g.setColor(WHITE);
		
		for (int i = 0; i < GameTexts.difficultyLabels.length; i++)
		{
			// Draws only the part of arrowImage that falls inside this row's 118x14 strip, then
			// restores a 128x128 clip.
			g.setClip(10,y,118,14);
			g.drawImage(arrowImage,-1,y-1,Graphics.TOP | Graphics.LEFT);
			g.setClip(0,0,128,128);
			g.setColor(0xffff00);
			if (i == selection)
			{
				g.setColor(0xff0000);
				g.drawString(GameTexts.difficultyLabels[i],x,y + 2,Graphics.TOP | Graphics.LEFT);
				paintCursor(g,x,y + 1,selection);
			}
			else
				g.drawString(GameTexts.difficultyLabels[i],x,y + 2,Graphics.TOP | Graphics.LEFT);
			y += 20;
		}
		g.setColor(WHITE);
		g.drawString("Press Joystick",screenWidth / 2,screenHeight-15,ANCHOR_TOP_CENTER);
		
		
	}
	
	
	public void paintBackground(Graphics g)
	{
		g.setColor(WHITE);g.fillRect(0,0,screenWidth,screenHeight);
		g.drawImage(bgImage,0,0,Graphics.TOP | Graphics.LEFT);
		
	    
	}
	
	/**
	 * Draws lines every 2 pixels, including both edges; for example x=3 and w=118 gives vertical
	 * lines at 3, 5, …, 121, which is 60 lines.
	 */
	void paintGrid(int x,int y,int w,int h,Graphics g)
	{
		g.setColor(0x669a54);
		for (int i = x;i <= x + w; i += 2)
			g.drawLine(i,y,i,y + h);
		for (int i = y;i <= y + h;i += 2)
			g.drawLine(x,i,x + w,i);
	}
	
	/**
	 * Row spacing is screenHeight / item count - 4. For instance, with 7 items on a 128-pixel
	 * screen the rows are 18 - 4 = 14 pixels apart, and the first row sits at 18 - fontHeight + 9.
	 */
	private void paintMainMenu(Graphics g)
	{
		paintBackground(g);
		int x = screenWidth/2 - font.stringWidth(GameTexts.mainMenuItems[2]) / 2;
		int y = screenHeight / GameTexts.mainMenuItems.length - font.getHeight();
		x += 5;
		y += 9;
		g.setColor(WHITE);
		g.drawString("Menu",screenWidth/2,1,Graphics.TOP | Graphics.HCENTER);
		
		// Outside a game, item 0 is not drawn, so selection 0 highlights item 1.
		int startIndex = inGame == true ? 0 : 1;
		int i;
		for (i =startIndex ; i < GameTexts.mainMenuItems.length; i++)
		{
			g.setClip(10,y,118,14);
			g.drawImage(arrowImage,-1,y-1,Graphics.TOP | Graphics.LEFT);
			g.setClip(0,0,128,128);
			g.setColor(0xffff00);
			if (i - startIndex == selection)
			{
				g.setColor(0xff0000);
				paintCursor(g,x,y + 1,selection);
				g.drawString(GameTexts.mainMenuItems[i],x,y+2,Graphics.TOP | Graphics.LEFT);
			}
			else
				g.drawString(GameTexts.mainMenuItems[i],x,y + 2,Graphics.TOP | Graphics.LEFT);
			y = y + screenHeight / GameTexts.mainMenuItems.length - 4;
		}
		g.setColor(WHITE);
		g.drawString("Select",2,screenHeight-10,Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Draws the arrow at the fixed x=10, clipped to an 11x15 box at row y.
	 */
	private void paintCursor(Graphics g,int x,int y,int id)
	{
		g.setClip(10,y,11,15);
		g.drawImage(arrowImage,10,y,Graphics.TOP | Graphics.LEFT);
		g.setClip(0,0,128,128);
	}
	
	private void paintScores(Graphics g)
	{
		paintBackground(g);
		paintGrid(3,11,118,0x64,g);
		g.setColor(WHITE);
		g.drawString(GameTexts.mainMenuItems[2],screenWidth/2,1,Graphics.TOP | Graphics.HCENTER);
		g.drawString("Menu",2,screenHeight - 10,Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0xffff00);
		g.drawString("Name",8,15,Graphics.TOP | Graphics.LEFT);
		// Column x positions come from the widths of "Name" and "NameLevel" plus gaps, so the
		// values drawn below line up under their headers.
		g.drawString("Level",8 + font.stringWidth("Name")+10,15,Graphics.TOP | Graphics.LEFT);
		g.drawString("Score",8 + font.stringWidth("NameLevel")+20,15,Graphics.TOP | Graphics.LEFT);
		int i = 0;
		for (i = 0; i < SCORE_ROWS; i++)
		{
			// Rows are 15 pixels apart from y=30; the loop reads SCORE_ROWS entries from each
			// array.
			g.drawString(""+playerNames[i],10,30 + i * 15,Graphics.TOP | Graphics.LEFT);
			g.drawString(""+levels[i],10 + font.stringWidth("Name")+10,30 + i * 15,Graphics.TOP | Graphics.LEFT);
			g.drawString(""+scores[i],10 + font.stringWidth("NameLevel")+20,30 + i * 15,Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xff0000);
		g.drawRect(5,10,115,100);
	}
	
	/**
	 * Needs textLines to be set, which keyPressed does before it switches to the intro state.
	 * Lines are 10 pixels apart from y=14, and null entries leave no gap.
	 */
	private void paintIntro(Graphics g)
	{
		paintBackground(g);
		paintGrid(3,12,118,0x64,g);
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xff0000);
		g.drawRect(3,12,118,0x64);
		g.setColor(0xffff00);
		g.drawString("Synopsis",screenWidth / 2,1,Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffff00);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		int xx = 5;
		int yy = 14;
		int newlineHeight = 10;
		for (int i = 0; i < textLines.length; i++)
		{
			if (textLines[i] != null)
			{
				g.drawString(textLines[i],xx,yy,Graphics.TOP | Graphics.LEFT);
				yy += newlineHeight;
			}
		}
		g.drawImage(anykeyImage,screenWidth/2,screenHeight-10,ANCHOR_TOP_CENTER);

	}
	private void paintScrollingText(Graphics g)
	{
		DirectUtils.getDirectGraphics(g);
		paintBackground(g);
		paintGrid(3,11,118,0x64,g);
		g.setColor(BLACK);
		g.fillRect(0,0,screenWidth,12);
		g.setColor(0xff0000);
		g.drawRect(3,11,118,0x64);
		g.setColor(WHITE);
		g.drawString(GameTexts.mainMenuItems[4],screenWidth / 2,1,Graphics.TOP | Graphics.HCENTER);
		g.drawString("Menu",1,screenHeight - 10,Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffff00);
		int xx = 5;
		int yy = 14;
		int newlineHeight = 12;
		// The clip keeps scrolled text below the 12-pixel header; scrollOffset -3, for example,
		// moves every line up 24 pixels.
		g.setClip(0,12,screenWidth,screenHeight-30);
		for (int i = 0; i < textLines.length; i++)
		{
			if (textLines[i] != null)
			{
				g.drawString(textLines[i],xx,yy+scrollOffset*8,Graphics.TOP | Graphics.LEFT);
				yy += newlineHeight;
			}
		}
		g.setClip(0,0,screenWidth,screenHeight);

	}
	/**
	 * Works like the help screen, but with 12-pixel lines starting at x=9 and a clip height of
	 * screenHeight-25.
	 */
	private void paintCredits(Graphics g)
	{
		paintBackground(g);
		paintGrid(3,11,118,screenHeight-25,g);
		g.setColor(0xff0000);
		g.drawRect(3,11,118,screenHeight - 25);
		g.setColor(WHITE);
		g.drawString(GameTexts.mainMenuItems[5],screenWidth/2,1,Graphics.TOP | Graphics.HCENTER);
		g.drawString("Menu",1,screenHeight-10,Graphics.TOP | Graphics.LEFT);
		int xx = 9;
		int yy = 13;
		int newlineHeight = 12;
		g.setClip(0,12,screenWidth,screenHeight-25);
		g.setColor(0xffff00);
		for (int i = 0; i < textLines.length; i++)
		{
			if (textLines[i] != null)
			{
				g.drawString(textLines[i],xx,yy+scrollOffset*8,Graphics.TOP | Graphics.LEFT);
				yy += newlineHeight;
			}
		}
		g.setClip(0,0,screenWidth,screenHeight);
	}
	
	private void paintOptions(Graphics g)
	{
		
		paintBackground(g);
		g.setColor(WHITE);
		g.drawString(GameTexts.mainMenuItems[3] ,screenWidth / 2,1,Graphics.TOP | Graphics.HCENTER);
		int x = (screenWidth) / 2 - font.stringWidth(GameTexts.optionsMenuItems[1]) / 2;
		int y = 30;
		// Row 0 gets the current sound setting appended to its label.
		String yesNo;
		for (int i = 0; i < GameTexts.optionsMenuItems.length; i++)
		{
			g.setClip(10,y,118,14);
			g.drawImage(arrowImage,-5,y-1,Graphics.TOP | Graphics.LEFT);
			g.setClip(0,0,128,128);
			if (i == selection)
			{
				g.setColor(0xff0000);
				paintCursor(g,x,y+1,selection);
			}
			else
				g.setColor(0xffff00);
			if (i == 0)
			{
				yesNo = (soundOn == 0 ? "On" : "Off");
				g.drawString(GameTexts.optionsMenuItems[i] + " " + yesNo,x,y + 2,Graphics.TOP | Graphics.LEFT);
			}
			else
				g.drawString(GameTexts.optionsMenuItems[i],x,y + 2,Graphics.TOP | Graphics.LEFT);
			// Spacing uses the main menu's item count, so options rows are spaced like main menu
			// rows.
			y = y + screenHeight / GameTexts.mainMenuItems.length - 4;
		}
				
		g.setColor(WHITE);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("Press Joystick",screenWidth / 2,screenHeight-15,ANCHOR_TOP_CENTER);
	}
	
	/// captures key presses from player
	protected void keyPressed(int keyCode)
	{
		// Drops the press if an earlier key has not been released yet.
		if (keyBusy == 0)
		keyBusy = 1;
		else
			return;
		switch (state)
		{
			case STATE_TITLE:
				// Fire, key 5 or the raw code -6 all confirm, here and in the other menus.
				if (keyCode == keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
				{
				player.stopAll();
				titleImage = null;
				Runtime.getRuntime().gc();
				System.gc();
				// The board is created when the title screen is left, so it exists before level
				// select calls board.loadLevel.
				board = new BugBoard();
				if (introPlays > 0)
				{
					if (textLines != null)
						textLines = null;
					System.gc();
					Runtime.getRuntime().gc();
					textLines = GameTexts.wrapText("Bugs Off is an adictive game of clearing group of two or more similar coloured "+
							"bugs. In this game play different levels and modes. " +
							"Use Keys 2,4,6 & 8 to move accross the bugs. ");
					introPlays--;
					state = STATE_INTRO;			
				}
				else
				{
					lastOption = 0;
					state = STATE_GAME_MENU;	
				}

				}
				break;
			case STATE_GAME_MENU:
				if (keyCode == keyUp || keyCode == -1)
				{
					// The main menu hides item 0, so selection wraps over 0 to length-2; with 7
					// items, up from 0 goes to 5. Case n below acts on item n+1.
					if (selection <= 0) selection = (byte) (GameTexts.mainMenuItems.length - 2);
					else selection--;
				}
				else if (keyCode == keyDown || keyCode == -2)
				{
					if (selection >= GameTexts.mainMenuItems.length - 2) selection = 0;
					else selection++;				
				}
				
				else if (keyCode == keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
					switch (selection)
				{
					case 0: 
						if (titleImage != null)
							titleImage = null;
						Runtime.getRuntime().gc();
						selection = 0;
						state = STATE_GAME_LEVEL_SELECT;
						break;
					case	1:	state  = STATE_HI_SCORE;		
								if (soundOn == 0)
									player.playHiScore();	break;
					case	2:	state  = STATE_OPTIONS;			
								selection = 0; break;
					case	3:
						if (textLines != null)
							textLines = null;
						System.gc();
						Runtime.getRuntime().gc();
						textLines = GameTexts.wrapText("Bugs Off is an adictive game of clearing group of two or more similar coloured "+
														   "bugs. The game has 10 levels and 3 modes- easy, normal and difficult. " +
														   "In easy mode you have to clear more that 50 % of the bugs, similarly "+
														   "in normal u have to clear 75% and in difficult you have to clear 90%. "+
														   "Use Keys - 2,4,6 & 8 to move accross the bugs. "+
														   "To clear, press key 5 on any one bug of the group of bugs. " +
														   "You also have 3 Options, key 0 shuffles the bugs, key 7 tilts "+
														   "the board clockwise and key 9 tilts the board anti-clockwise. "+
														   "Bigger the group of bugs cleared, more points are allocated to the player. "+
														   "He is also entitled to bonus if he finishes the game within the specified time. " +
														   "Bigger the group of bugs cleared more points can be scored. " +
														   "You are also entitled to bonus points if you finish the game within the specified time. ");
						state = STATE_HELP;	
						break;
					case	4:	if (textLines != null)
									textLines = null;
								System.gc();
								Runtime.getRuntime().gc();
								scrollOffset = 0;
								textLines = GameTexts.wrapText("BugsOff v1.1.1 #English Nokia-Series60. #For more information, #feedback please email #support@studio.example. #Copyright Studio 2004. #All Rights Reserved. ");
								state = STATE_CREDITS;	break;
					case	5:	midlet.exitMidlet();
								break;
				}
			break;
			case STATE_GAME:
				// Raw code -7 pauses the game and highlights row 0; every other key goes to the
				// board.
				if (keyCode == -7)
				{
					inGame = true;
					state  = STATE_PAUSE_COMMON;
					selection = 0;
				}
				else board.handleKey(keyCode);
			break;
			case 	STATE_HI_SCORE:
				if (keyCode == keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
				{
					midlet.scoreSaved = false;
					state = (inGame == true ? STATE_PAUSE_COMMON : STATE_GAME_MENU);	
					// Both values point at the high scores item: row 2 in the pause menu and row 1
					// in the main menu, because the main menu is shifted by one.
					selection = (byte) (inGame == true ? 2 : 1);
				}
				break;
			case	STATE_HELP:
			if (keyCode == keyUp || keyCode == -1)
			{
				if (scrollOffset<0)
					scrollOffset++;
			}
			else if (keyCode == keyDown || keyCode == -2)
			{
				// Scrolling stops once scrollOffset*8 is no longer above -372, so the lowest value
				// reached is -47 (-376 pixels).
				if (scrollOffset*8 > -372)
					scrollOffset--;
			}
			else if (keyCode == keyFire || keyCode == -6)
			{
				textLines = null;
				System.gc();
				Runtime.getRuntime().gc();
				state = ((inGame == true) ? STATE_PAUSE_COMMON : STATE_GAME_MENU);	
				// Returns the highlight to the help item, which is row 4 in the pause menu and
				// row 3 in the main menu.
				selection = (byte) (inGame == true ? 4 : 3);	
			}
			break;
			case	STATE_CREDITS: 
			if (keyCode==keyFire || keyCode == -6)
			{
				textLines = null;
				System.gc();
				Runtime.getRuntime().gc();
				state = ((inGame == true) ? STATE_PAUSE_COMMON : STATE_GAME_MENU);	
				// Returns the highlight to the about item, which is row 5 in the pause menu and
				// row 4 in the main menu.
				selection = (byte) (inGame == true ? 5 : 4);
			}
			break;
			
			case STATE_PAUSE_COMMON:
				if (keyCode == keyUp || keyCode == -1)
				{
					// The pause menu shows every item, so selection wraps over the full range 0 to
					// length-1.
					if (selection <= 0) selection = (byte) (GameTexts.mainMenuItems.length - 1);
					else selection--;
				}
				else if (keyCode == keyDown || keyCode == -2)
				{
					if (selection >= GameTexts.mainMenuItems.length - 1) selection = 0;
					else selection++;
				}
				
				else if (keyCode == keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
					switch (selection)
				{
					// Resuming clears inGame; it is set again the next time the game is paused.
					case	0:	inGame = false;
								state  = STATE_GAME;
								break;
					case	1:	selection = 0;
								state = STATE_GAME_LEVEL_SELECT;
								break;
					case	2:	if (soundOn == 0)
									player.playHiScore();
								state  = STATE_HI_SCORE;
								break;
					case	3:	state  = STATE_OPTIONS;
								selection = 0; break;
					case	4:
						if (textLines != null)
							textLines = null;
						System.gc();
						Runtime.getRuntime().gc();
						textLines = GameTexts.wrapText("Bugs Off is an adictive game of clearing group of two or more similar coloured "+
														   "bugs. The game has 10 levels and 3 modes- easy, normal and difficult. " +
														   "In easy mode you have to clear more that 50 % of the bugs, similarly "+
														   "in normal u have to clear 75% and in difficult you have to clear 90%. "+
														   "Use Keys - 2,4,6 & 8 to move accross the bugs. "+
														   "To clear, press key 5 on any one bug of the group of bugs. " +
														   "You also have 3 Options, key 0 shuffles the bugs, key 7 tilts "+
														   "the board clockwise and key 9 tilts the board anti-clockwise. "+
														   "Bigger the group of bugs cleared, more points are allocated to the player. "+
														   "He is also entitled to bonus if he finishes the game within the specified time. " +
														   "Bigger the group of bugs cleared more points can be scored. " +
														   "You are also entitled to bonus points if you finish the game within the specified time. ");
						state = STATE_HELP;
						break;
					case	5:	if (textLines != null)
									textLines = null;
								System.gc();
								Runtime.getRuntime().gc();
								scrollOffset = 0;
								textLines = GameTexts.wrapText("BugsOff v1.1.1 #English Nokia-Series60. #For more information, #feedback please email #support@studio.example. #Copyright Studio 2004. #All Rights Reserved. ");
								state = STATE_CREDITS;	break;
					case	6:	midlet.exitMidlet();
								break;
				}
			break;
			case STATE_OPTIONS:
			// count is the last options index; the Java scope of this declaration covers the whole
			// switch, so the level select case assigns it again.
			int count = GameTexts.optionsMenuItems.length - 1;
			if (keyCode == keyUp || keyCode == -1)
			{
				if (selection <= 0) selection = (byte) (count);
				else selection--;
			}
			else if (keyCode == keyDown || keyCode == -2)
			{
				if (selection >= count) selection = 0;
				else selection++;
			}
			
			else if (keyCode == keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
			switch (selection)
			{
				// The toggle is saved straight away through highScoreStore.saveSettings.
				case	0:	soundOn = (soundOn == 0 ? 1 : 0); 	
							highScoreStore.saveSettings();
							break;
				case	1:	highScoreStore.resetScores();
							state = STATE_HI_SCORE;	break;
				case	2:	
							state = ((inGame == true) ? STATE_PAUSE_COMMON : STATE_GAME_MENU);	
							// Returns the highlight to the options item, which is row 3 in the
							// pause menu and row 2 in the main menu.
							selection = (byte) (inGame == true ? 3 : 2);
							break;
				
			}
			break;
			case STATE_GAME_LEVEL_SELECT:
			count = GameTexts.difficultyLabels.length - 1;
			// Level select also accepts keys 2 and 8 for moving up and down.
			if (keyCode == keyUp || keyCode == Canvas.KEY_NUM2|| keyCode == -1)
			{
				if (selection <= 0) selection = (byte) (count);
				else selection--;
			}
			else if (keyCode == keyDown || keyCode == Canvas.KEY_NUM8|| keyCode == -2)
			{
				if (selection >= count) selection = 0;
				else selection++;
			}
			
			else if (keyCode == keyFire || keyCode == Canvas.KEY_NUM5 || keyCode == -6)
			switch (selection)
			{
				// Rows 0, 1 and 2 pass 50, 75 and 90 to board.loadLevel, and selection is reset to
				// 0 before play starts.
				case	0:	board.loadLevel(50);
							selection = 0;
							state = STATE_GAME;
							break;
				case	1:	board.loadLevel(75);
							selection = 0;
							state = STATE_GAME;
							break;
				case	2:	
							board.loadLevel(90);
							selection = 0;
							state = STATE_GAME;
							break;
				case	3:	
							state = ((inGame == true) ? STATE_PAUSE_COMMON : STATE_GAME_MENU);	
							// Returns the highlight to the new game item, which is row 1 in the
							// pause menu and row 0 in the main menu.
							selection = (byte) (inGame == true ? 1 : 0);
							break;
				
			}
			break;
		    case	STATE_INTRO:
			// Any key leaves the intro for the main menu.
			state = STATE_GAME_MENU;
			break;
		}
	}
	
	protected void keyRepeated(int k)
	{
		// While the key is still held, keyBusy is 1, so the forwarded press is dropped by the
		// guard in keyPressed.
		keyPressed(k);
	}
	
	/// captures key releases from player
	protected void keyReleased(int k)
	{
		// Clears the guard so the next press is handled.
		if (keyBusy == 1)
			keyBusy = 0;
		else
			return;
	}
	
}
