/*
 * Stand-in written from the client's callers: not WindowBuilder's real SWTResourceManager, only
 * the members the client calls (colors, fonts, classpath images), each cached per key.
 */
package org.eclipse.wb.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colors, fonts and images. Every resource is created once per key and kept for the life
 * of the program, so callers must not dispose what they get.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> colorMap = new HashMap<RGB, Color>();

	private static final Map<String, Image> imageMap = new HashMap<String, Image>();

	private static final Map<String, Font> fontMap = new HashMap<String, Font>();

	/** Size of the image returned for a resource that cannot be loaded. */
	private static final int MISSING_IMAGE_SIZE = 10;

	private static Image missingImage;

	/**
	 * Returns the system color with the given {@link org.eclipse.swt.SWT} COLOR_* id.
	 */
	public static Color getColor(int systemColorID) {
		Display display = Display.getCurrent();
		return display.getSystemColor(systemColorID);
	}

	/**
	 * Returns the color of the given red, green and blue parts (0-255).
	 */
	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = colorMap.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colorMap.put(rgb, color);
		}
		return color;
	}

	/**
	 * Returns the image stored as a classpath resource. The path is resolved by
	 * {@link Class#getResourceAsStream(String)}: relative to the class's package, or from the
	 * classpath root when it starts with '/'. A resource that is missing or unreadable gives a
	 * small blank image, so the widgets that show it keep working.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = imageMap.get(key);
		if (image == null) {
			InputStream stream = clazz.getResourceAsStream(path);
			if (stream == null) {
				image = getMissingImage();
			} else {
				try {
					image = new Image(Display.getCurrent(), new ImageData(stream));
				} catch (Exception e) {
					image = getMissingImage();
				} finally {
					try {
						stream.close();
					} catch (Exception e) {
						// nothing to do
					}
				}
			}
			imageMap.put(key, image);
		}
		return image;
	}

	private static Image getMissingImage() {
		if (missingImage == null) {
			ImageData data = new ImageData(MISSING_IMAGE_SIZE, MISSING_IMAGE_SIZE, 1,
					new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
			data.transparentPixel = 0;
			missingImage = new Image(Display.getCurrent(), data);
		}
		return missingImage;
	}

	/**
	 * Returns the font of the given name, height in points and {@link org.eclipse.swt.SWT}
	 * style (NORMAL, BOLD, ITALIC).
	 */
	public static Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = fontMap.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), name, height, style);
			fontMap.put(key, font);
		}
		return font;
	}
}
