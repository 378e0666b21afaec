/*
 * Shows the current map image from the shared Map instance, centred on a coloured background, and
 * lets the user pan it with the direction keys. A single canvas is reused, and getInstance
 * refreshes its return menu, image, offsets and zoom commands on every call. The zoom commands
 * change the zoom on the shared Map, start a new map request and show a Waiting screen that
 * returns to the same menu.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.xml.Map;
import com.eldavan.ui.Menu;
import com.eldavan.util.Logger;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapCanvas extends Canvas implements CommandListener,Menu {
	
	Command backCmd;
	Command exitCmd;
	Command zoomInCmd;
	Command zoomOutCmd;

	AdressbokenMobil midlet;
	static MapCanvas mapCanvas;
	Menu menu;
	
	Image mapImage;
	int xOffset;
	int yOffset;
	
	Font sysFont;
	/**
	 * Replaced by the localized text in the constructor.
	 */
	String notAvMap = "Map not available.";
	
	private MapCanvas(AdressbokenMobil midlet, Menu menu) {
		super();
		this.midlet = midlet;
		this.menu = menu;
		sysFont = Font.getDefaultFont();
		notAvMap = midlet.read("MapNF");	
		zoomInCmd = new Command(midlet.read("zIn"),Command.OK,32);
		zoomOutCmd = new Command(midlet.read("zOut"),Command.SCREEN,64);
		backCmd = new Command(midlet.read("Back"), Command.BACK, 5);
		exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 20);
		addCommand(zoomInCmd);
		addCommand(zoomOutCmd);
		addCommand(backCmd);
		addCommand(exitCmd);
		
		setCommandListener(this);
		Logger.println("MAPCANVAS new: "+menu);
	}

	public static MapCanvas getInstance(AdressbokenMobil midlet, Menu menu) {
		if (mapCanvas == null) {
			mapCanvas = new MapCanvas(midlet,menu);
		} 
		Logger.println("MAPCANVAS menu: "+menu);
		mapCanvas.menu = menu;
		mapCanvas.mapImage = null;
		mapCanvas.mapImage = Map.getInstance().getMapImage();
		if(mapCanvas.mapImage != null) {
			// The offsets centre the image. For example, a 300-pixel-wide map on a 176-pixel-wide
			// screen starts at x = (176 - 300) / 2 = -62.
			mapCanvas.xOffset = (mapCanvas.getWidth() - mapCanvas.mapImage.getWidth()) / 2;
			mapCanvas.yOffset = (mapCanvas.getHeight() - mapCanvas.mapImage.getHeight()) / 2;
			mapCanvas.addCommand(mapCanvas.zoomInCmd);
			mapCanvas.addCommand(mapCanvas.zoomOutCmd);
		} else {
			mapCanvas.removeCommand(mapCanvas.zoomInCmd);
			mapCanvas.removeCommand(mapCanvas.zoomOutCmd);
		}
		System.gc();
		return mapCanvas;
	}

	public void paint(Graphics g) {
		g.setColor(0x8CAABD);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (mapImage == null) {
			g.setColor(0);
			g.drawString(notAvMap, getWidth()/2 - sysFont.stringWidth(notAvMap)/2, getHeight()/2 - sysFont.getHeight()/2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(mapImage, xOffset, yOffset, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public void commandAction(Command c, Displayable s) {
		if (c == exitCmd) {
			midlet.exit();			
		}else if (c == backCmd ) {
			midlet.setCurrent((Displayable)menu);
		} else if (c == zoomInCmd) {
			Map map = Map.getInstance();
			map.resetMapImage();
			// Zoom in and zoom out step by 50 in opposite directions, and the old image is cleared
			// before the new request.
			map.zoom(50);
			Services.getInstance().getMap();
			midlet.setCurrent(new Waiting(midlet, menu, map));
		} else if (c == zoomOutCmd) {
			Map map = Map.getInstance();
			map.resetMapImage();
			map.zoom(-50);
			Services.getInstance().getMap();
			midlet.setCurrent(new Waiting(midlet, menu, map));
		}
	}
	
	protected void keyPressed(int keyCode) {
		// Without an image there is nothing to pan, so no repaint is requested.
		if (mapImage == null) {
			return;
		}
		int mW = mapImage.getWidth();
		int mH = mapImage.getHeight();
		// Each press pans the map by 10 pixels. For the 300-pixel map on a 176-pixel screen, RIGHT
		// moves x from -62 to -72, and repeated presses stop at 176 - 300 = -124, while LEFT stops
		// at 0.
		int speed = 10;
		
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				yOffset += speed;
				if (yOffset > 0) {
					yOffset = 0;
				}				
				break;
			case Canvas.DOWN:
				yOffset -= speed;
				if (yOffset < getHeight() - mH) {
					yOffset = getHeight() - mH;
				}				
				break;
			case Canvas.RIGHT:
				xOffset -= speed;
				if (xOffset < getWidth() - mW) {
					xOffset = getWidth() - mW;
				}				
				break;			
			case Canvas.LEFT:
				xOffset += speed;
				if (xOffset > 0) {
					xOffset = 0;
				}				
				break;
		}
		repaint();
	}	
}
