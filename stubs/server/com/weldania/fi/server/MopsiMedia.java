package com.weldania.fi.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stands in for the server's media host: makes the images its URLs point at. User icons and
 * service photos are solid colour PNGs (a colour per id), the no-photo placeholder is grey, and
 * uploaded photos are served as stored, their thumbnails scaled down to 240x160.
 */
class MopsiMedia {
	static final int THUMB_WIDTH = 240, THUMB_HEIGHT = 160;

	/** True when the bytes decode as an image. */
	static boolean decodes(byte[] bytes) {
		try {
			return bytes != null && ImageIO.read(new ByteArrayInputStream(bytes)) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** A solid image; seed < 0 gives grey, otherwise a hue per seed (kind 0 icons, 1 services). */
	static byte[] solid(int seed, int kind, int width, int height, String format) throws IOException {
		Color colour = seed < 0 ? Color.GRAY
				: Color.getHSBColor((seed * 0.17f + kind * 0.5f) % 1f, kind == 0 ? 0.6f : 0.35f, 0.8f);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return encode(image, format);
	}

	/** The stored photo scaled to fit 240x160, as JPEG. */
	static byte[] thumb(File file) throws IOException {
		BufferedImage source = ImageIO.read(file);
		double scale = Math.min(1.0, Math.min((double) THUMB_WIDTH / source.getWidth(),
				(double) THUMB_HEIGHT / source.getHeight()));
		int w = Math.max(1, (int) Math.round(source.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(source.getHeight() * scale));
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, w, h, null);
		g.dispose();
		return encode(image, "jpg");
	}

	static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	private static byte[] encode(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}
}
