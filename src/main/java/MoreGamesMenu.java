/*
 * Reads a UTF-8 key=value resource into a hashtable, then uses those settings to add an entry to
 * the menu of scene 0 and to page through a list of games plus an optional operator entry. The
 * constructor loads and applies the settings. selectGame loads the images for the entry at
 * currentIndex, lays out the text box and wraps the description. paint, updateScroll and
 * handleKeys then work from that shared state. selectGame must run before paint, because
 * paintDescription reads descLines.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MoreGamesMenu
{
	/**
	 * True only when the resource was read and parsed; onAction does nothing otherwise.
	 */
	public boolean loaded = false;
	
	private GameMidlet midlet = null;
	/**
	 * When set, openLink closes the application even if platformRequest returns false.
	 */
	private boolean forceQuit = false;
	
	private Hashtable properties = null;
	
	/**
	 * Three background/text color pairs, for game entries, the operator entry and the na keys, in
	 * that order.
	 */
	private int[] colors = null;
	
	/**
	 * Counts the numbered games plus one for the operator entry. It stays 0 when moregames.url is
	 * set, which makes onAction open that URL directly.
	 */
	private int gameCount = 0;
	/**
	 * Zero-based, while the property keys are one-based; an index with no game key falls back to
	 * the operator entry.
	 */
	private int currentIndex = 0;
	/**
	 * Link of the entry shown, or null when its key is absent; a null link blocks openLink from
	 * the keys.
	 */
	private String link = null;
	private Image iconImage = null;
	private Image gameImage = null;
	
	private int iconWidth = 0;
	private int iconHeight = 0;
	private int textX = 0;
	private int textY = 0;
	private int textWidth = 0;
	private int textHeight = 0;
	/**
	 * Pixels scrolled; paintDescription takes line and sub-line offset from it.
	 */
	private int scrollOffset = 0;
	/**
	 * Counts down by 100 per updateScroll; starting at 800, scrolling begins on the ninth call.
	 */
	private int scrollDelay = 0;
	private String[] descLines = null;
	
	
	public MoreGamesMenu( GameMidlet midlet )
	{
		this.midlet = midlet;
		properties = new Hashtable();
		
		// applyProperties needs the filled hashtable, so it runs only after a successful load.
		loaded = loadProperties();
		if (loaded)
			applyProperties();
	}
	
	
	/* INITIALIZE:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: */
	
	
	private void applyProperties()
	{
		if (properties.containsKey("moregames.name"))
		{
			try
			{
				String name = (String)properties.get("moregames.name");
				GameMidlet.resourceStrings[0][121] = name;
			}
			catch (Exception e) { }
		}
		
		// Place the more games item after menu item 76, or at the end of the menu if it is missing.
		int itemIndex = GameMidlet.findItemByText(0, 76);
		if (itemIndex == -1)
			itemIndex = (GameMidlet.sceneData[0].length / 4) - 1;  // Four values per menu item; -1 for 0-based indexing.
		GameMidlet.insertItem(0, itemIndex+1, 121, 14, 102, -1);
		
		// Count the number of valid games we have.
		if (!properties.containsKey("moregames.url"))
		{
			// Numbering starts at 1 and stops at the first gap: with only game.1 and game.3
			// defined, one game is counted.
			int gameNum = 1;
			while (properties.containsKey("moregames.game." + gameNum + ".name"))
			{
				gameCount++;
				gameNum++;
			}
			if (properties.containsKey("moregames.operator.name"))
				gameCount++;
		}
		
		// Colors.
		colors = new int[6];
		// Values are hex without a prefix, so "FF8000" gives 0xFF8000; a non-hex value throws
		// NumberFormatException, which is not caught here.
		if (properties.containsKey("moregames.color.game.bg"))
			colors[0] = Integer.parseInt((String)properties.get("moregames.color.game.bg"), 16);
		else
			colors[0] = 0x00000000;
		if (properties.containsKey("moregames.color.game.desc"))
			colors[1] = Integer.parseInt((String)properties.get("moregames.color.game.desc"), 16);
		else
			colors[1] = 0x00FFFFFF;
		if (properties.containsKey("moregames.color.operator.bg"))
			colors[2] = Integer.parseInt((String)properties.get("moregames.color.operator.bg"), 16);
		else
			colors[2] = 0x00000000;
		if (properties.containsKey("moregames.color.operator.desc"))
			colors[3] = Integer.parseInt((String)properties.get("moregames.color.operator.desc"), 16);
		else
			colors[3] = 0x00FFFFFF;
		if (properties.containsKey("moregames.color.na.bg"))
			colors[4] = Integer.parseInt((String)properties.get("moregames.color.na.bg"), 16);
		else
			colors[4] = 0x00FF0000;
		if (properties.containsKey("moregames.color.na.desc"))
			colors[5] = Integer.parseInt((String)properties.get("moregames.color.na.desc"), 16);
		else
			colors[5] = 0x00FFFFFF;
		
		// Only the exact text "true" enables it; when the key is absent the flag keeps its false
		// default.
		if (properties.containsKey("moregames.force.quit"))
		{
			if (((String)properties.get("moregames.force.quit")).equals("true"))
				forceQuit = true;
			else
				forceQuit = false;
		}
	}
	
	
	// Returns whether we successfully found and read (at least partially) the properties file.
	private boolean loadProperties()
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// If the resource is missing, the stream wraps null. Reading then yields -1, and close
			// throws, so the method returns false.
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("mi"));
			
			int c;
			while ((c = readUtf8Char(dis)) != -1)
				sb = sb.append((char)c);
			
			dis.close();
			
			parseProperties(sb.toString());
			return true;
		}
		catch (Exception e)
		{
		}
		
		return false;
	}
	
	
	/**
	 * Decodes one UTF-8 character, or returns -1 at end of stream or on error. A lead byte sets
	 * how many continuation bytes follow and their top bits; each continuation adds 6 bits at
	 * shift 6 times the bytes still due. Bytes C3 A9 give (0x03<<6) + 0x29 = 0xE9.
	 */
	private int readUtf8Char( InputStream inputStream )
	{
		if (inputStream == null)
			return -1;
		
		boolean dataFound = false;
		int utf8Size = 0;
		int codePoint = 0;
		
		try
		{
			for (int b ; ((dataFound == false) && ((b = inputStream.read()) != -1)); )
			{
				if ((utf8Size > 0) && ((b & 0xC0) == 0x80))
				{
					utf8Size--;
					codePoint = codePoint + ((b & 0x3F) << (6*utf8Size));
					
					if (utf8Size == 0)
					{
						dataFound = true;
						return codePoint;
					}
				}
				else
				{
					// A byte that is neither the expected continuation nor ASCII drops any partial
					// character; a byte matching no lead pattern is skipped.
					utf8Size = 0;
					codePoint = 0;
					
					if ((b & 0x80) == 0x00)
					{
						dataFound = true;
						return b;
					}
					else if ((b & 0xE0) == 0xC0)
					{
						utf8Size = 1;
						codePoint = (b & 0x1F) << 6;
					}
					else if ((b & 0xF0) == 0xE0)
					{
						utf8Size = 2;
						codePoint = (b & 0x0F) << 12;
					}
					else if ((b & 0xF8) == 0xF0)
					{
						utf8Size = 3;
						codePoint = (b & 0x07) << 18;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return -1;
	}
	
	
	/**
	 * Splits each line at its first '=', so "a=b=c" stores key "a" with value "b=c". Keys keep any
	 * spaces, and a later duplicate key overwrites an earlier one.
	 */
	private void parseProperties( String s )
	{
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		int start = 0;
		int end = 0;
		while (start < s.length())
		{
			// A line ends at \n, or at the end of the file; a \r before the \n is not part of it.
			if ((end = s.indexOf('\n', start)) == -1)
				end = s.length();
			int next = end + 1;
			if ((end > start) && (s.charAt(end-1) == '\r'))
				end--;
			int valueStart = s.indexOf('=', start);
			// The search can find an '=' on a later line, so it is checked against this line's
			// end.
			if ((valueStart != -1) && (valueStart < end))  // Skip blank lines and lines without =.
			{
				key = key.append(s.substring(start, valueStart++));
				value = value.append(s.substring(valueStart, end));
				properties.put(key.toString(), value.toString());
			}
			key = new StringBuffer();
			value = new StringBuffer();
			start = next;
		}
	}
	
	
	/* PAINT::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::: */
	
	
	public boolean paint( Graphics g )
	{
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.height);
		// Game entries center their image at the top; the operator image sits bottom-right, just
		// above the icon row.
		if (properties.containsKey("moregames.game." + (currentIndex+1) + ".name"))  // +1 to make 1-basing explicit.
		{
			g.setColor(colors[0]);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.height);
			g.setColor(colors[1]);
			if (gameImage != null)
				g.drawImage(gameImage, (GameCanvas.screenWidth>>1) - (gameImage.getWidth()>>1), 4, g.TOP | g.LEFT);
		}
		else if (properties.containsKey("moregames.operator.name"))
		{
			g.setColor(colors[2]);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.height);
			g.setColor(colors[3]);
			if (gameImage != null)
				g.drawImage(gameImage, GameCanvas.screenWidth-gameImage.getWidth(), GameCanvas.height-iconHeight-gameImage.getHeight(), g.TOP | g.LEFT);
		}
		
		paintDescription(g);
		paintNavigation(g);
		
		return false;
	}
	
	
	private void paintNavigation( Graphics g )
	{
		g.setColor(colors[1]);
		
		boolean showVisit = false;
		// Visit shows when the entry has its own link, or else when an operator link exists.
		if (properties.containsKey("moregames.game." + (currentIndex+1) + ".link"))  // +1 to make 1-basing explicit.
			showVisit = true;
		if (!properties.containsKey("moregames.game." + (currentIndex+1) + ".link"))  // +1 to make 1-basing explicit.
			if (properties.containsKey("moregames.operator.link"))
				showVisit = true;
		
		// The icon sheet is a strip of equal frames. Shifting it left by n icon widths inside a
		// one-icon clip shows frame n, so the left side shows frame 5 and the right side frame 4.
		// These appear only when there is more than one entry.
		if ((iconImage != null) && (gameCount > 1))
		{
			g.setClip(0, 0, iconWidth, GameCanvas.height);
			g.drawImage(iconImage, -5*iconWidth, (GameCanvas.height>>1) - (iconHeight>>1), Graphics.TOP | Graphics.LEFT);
			g.setClip(GameCanvas.screenWidth-iconWidth, 0, iconWidth, GameCanvas.height);
			g.drawImage(iconImage, GameCanvas.screenWidth-iconWidth-4*iconWidth, (GameCanvas.height>>1) - (iconHeight>>1), Graphics.TOP | Graphics.LEFT);
		}
		
		if (showVisit)
		{
			// Frame 0 needs both the sheet and a link; otherwise the visit text, if any, is drawn
			// at bottom-left.
			if ((iconImage != null) && (link != null))
			{
				g.setClip(0, GameCanvas.height-iconHeight, iconWidth, iconHeight);
				g.drawImage(iconImage, 0*iconWidth, GameCanvas.height-iconHeight, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setClip(0, GameCanvas.height-iconHeight, GameCanvas.screenWidth, iconHeight);
				if (properties.containsKey("moregames.text.visit"))
					g.drawString((String)properties.get("moregames.text.visit"), 0, GameCanvas.height-iconHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
		
		// Back is frame 1 at bottom-right, or right-aligned text when the sheet failed to load.
		if (iconImage != null)
		{
			g.setClip(GameCanvas.screenWidth-iconWidth, GameCanvas.height-iconHeight, iconWidth, iconHeight);
			g.drawImage(iconImage, GameCanvas.screenWidth-iconWidth-1*iconWidth, GameCanvas.height-iconHeight, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			g.setClip(0, GameCanvas.height-iconHeight, GameCanvas.screenWidth, iconHeight);
			if (properties.containsKey("moregames.text.back"))
				g.drawString((String)properties.get("moregames.text.back"), GameCanvas.screenWidth, GameCanvas.height-iconHeight, Graphics.TOP | Graphics.RIGHT);
		}
	}
	
	
	public void paintDescription( Graphics g )
	{
		int lineHeight = GameMidlet.fontHeight(2);
		int totalHeight = descLines.length * lineHeight;
		int cycleLines =  totalHeight > textHeight ? descLines.length+2 : descLines.length;
		int y = textY - (scrollOffset%lineHeight);
		int line = (scrollOffset / lineHeight) % cycleLines;
		
		g.setClip(textX, textY, textWidth, textHeight);
		for (int i=0; i<cycleLines; i++)
		{
			if (line < descLines.length)
				g.drawString(descLines[line], (GameCanvas.screenWidth/2), y, Graphics.TOP | Graphics.HCENTER);
			y += lineHeight;
			line++;
			if (line >= cycleLines)
				line = 0;
		}
	}
	
	
	public boolean selectGame( int gameIndex )
	{
		// The icon sheet is loaded once and kept until the right soft key clears it.
		if (iconImage == null)
		{
			try
			{
				iconImage = Image.createImage("/mg/softkeyicons.png");
				iconWidth = iconImage.getWidth() / 6;  // Six icons side by side.
				iconHeight = iconImage.getHeight();
			}
			catch (Exception e) { iconImage = null; }
		}
		
		// Without the sheet, icons are replaced by a square the size of a font line, so the layout
		// still reserves space for them.
		if (iconImage == null)
			iconWidth = iconHeight = GameMidlet.fontHeight(2);

		textX = iconWidth;
		// Leaves one icon-width column on each side for the side icons.
		textWidth  = GameCanvas.screenWidth - (textX * 2);
		textY = 4;
		textHeight = GameCanvas.height - (textY + iconHeight);
		
		String desc = "";
		if (properties.containsKey("moregames.game." + (gameIndex+1) + ".name"))  // +1 to make 1-basing explicit.
		{
			desc = (String)properties.get("moregames.game." + (gameIndex+1) + ".desc");  // +1 to make 1-basing explicit.
			try
			{
				gameImage = Image.createImage("/mg/game" + (gameIndex+1) + ".png");
				// The image is drawn at y=4, so text starts 4px below its bottom.
				textY = gameImage.getHeight()+8;
				textHeight = GameCanvas.height - (textY + iconHeight);
			}
			catch (Exception e) { gameImage = null; }
			link = (String)properties.get("moregames.game." + (gameIndex+1) + ".link");  // +1 to make 1-basing explicit.
		}
		else if (properties.containsKey("moregames.operator.name"))
		{
			desc = (String)properties.get("moregames.operator.desc");
			try
			{
				gameImage = Image.createImage("/mg/operator.png");
				// The operator image sits at the bottom, so the box loses height instead of moving
				// down.
				textHeight = GameCanvas.height - (textY + iconHeight + gameImage.getHeight());
			}
			catch (Exception e) { gameImage = null; }
			link = (String)properties.get("moregames.operator.link");
		}
		
		descLines = GameMidlet.wrapText(desc, GameCanvas.fonts[2], textWidth - 20, 0);
		// Each selection restarts scrolling from the top after the full delay.
		scrollOffset = 0;
		scrollDelay = 800;
		
		return false;
	}
	
	
	/**
	 * Called once per tick; text scrolls only when the wrapped lines are taller than the box.
	 */
	public void updateScroll()
	{
		if (descLines == null || scrollDelay > 0)
			scrollDelay -= 100;
		else if ((descLines.length * GameMidlet.fontHeight(2)) > textHeight)
		{
			scrollOffset++;
		}
	}
	
	
	public boolean handleKeys()
	{
		if (GameCanvas.isKeyHeld(GameCanvas.KEY_LEFT))
		{
			// Wraps around: with 3 entries, left from 0 goes to 2.
			if (currentIndex > 0)
				currentIndex--;
			else
				currentIndex = gameCount-1;
			selectGame(currentIndex);
		}
		
		if (GameCanvas.isKeyHeld(GameCanvas.KEY_RIGHT))
		{
			if (currentIndex < gameCount-1)
				currentIndex++;
			else
				currentIndex = 0;
			selectGame(currentIndex);
		}
		
		if (GameCanvas.isKeyHeld(GameCanvas.KEY_RIGHT_SOFT))
		{
			// Clearing the images makes the next selectGame reload the icon sheet; the index
			// resets so the menu reopens on the first entry.
			gameImage = null;
			iconImage = null;
			currentIndex = 0;

			GameCanvas.setGameState(4);
			GameMidlet.enterScene(0);
			GameMidlet.enableStack();
		}
		
		if ((GameCanvas.isKeyHeld(GameCanvas.KEY_LEFT_SOFT) || GameCanvas.isKeyHeld(GameCanvas.KEY_FIRE)) && (link != null))
			openLink();
		
		return false;
	}
	
	
	private void openLink()
	{
		// A global URL replaces the entry's link.
		if (properties.containsKey("moregames.url"))
			link = (String)properties.get("moregames.url");
		try
		{
		    // platformRequest returning true means the application must exit before the request is
		    // handled.
		    if (midlet.platformRequest(link) || forceQuit)
		        GameMidlet.app.destroyApp(false);
		}
		catch (Exception e) { }
	}
	
	
	/**
	 * With entries, shows the current one; with none, opens the link and returns straight to scene
	 * 0.
	 */
	public void onAction()
	{
		if (loaded)
		{
			if (gameCount > 0)
				selectGame(currentIndex);
			else
			{
				openLink();
				
				GameCanvas.setGameState(4);
				GameMidlet.enterScene(0);
				GameMidlet.enableStack();
			}
		}
	}
}
