// Part of the stand-in for the app's and the SDK's server (see StandInServer): makes the plain
// placeholder pictures the stand-in hands out for its seeded users, posts, the infobox and the
// SDK's pushes (one solid shape on a solid background each), as PNG and as an animated GIF.
package server;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {

	private Images() {
	}

	/** A few colours that keep a shape and its background apart. */
	static final int[][] PALETTE = {
			{0x1E, 0x88, 0xE5}, {0xE5, 0x39, 0x35}, {0x43, 0xA0, 0x47}, {0xFB, 0x8C, 0x00},
			{0x8E, 0x24, 0xAA}, {0x00, 0x89, 0x7B}, {0x6D, 0x4C, 0x41}, {0x37, 0x47, 0x4F}};

	static int[] colour(int n) {
		return PALETTE[Math.floorMod(n, PALETTE.length)];
	}

	static byte[] png(int size, int[] background, boolean circle) {
		return png(size, size, background, circle);
	}

	/**
	 * A width x height PNG: the background colour with a light disc in the middle (circle = true)
	 * or a light square.
	 */
	static byte[] png(int width, int height, int[] background, boolean circle) {
		int[] light = {0xF5, 0xF5, 0xF5};
		byte[] raw = new byte[height * (width * 3 + 1)];
		int p = 0;
		double cx = (width - 1) / 2.0, cy = (height - 1) / 2.0, r = Math.min(width, height) * 0.3;
		for (int y = 0; y < height; y++) {
			raw[p++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				boolean inside = circle ? (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r
						: Math.abs(x - cx) <= r && Math.abs(y - cy) <= r;
				int[] px = inside ? light : background;
				raw[p++] = (byte) px[0];
				raw[p++] = (byte) px[1];
				raw[p++] = (byte) px[2];
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x89);
		out.write('P');
		out.write('N');
		out.write('G');
		out.write(0x0D);
		out.write(0x0A);
		out.write(0x1A);
		out.write(0x0A);
		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, width);
		putInt(ihdr, 4, height);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // truecolour
		chunk(out, "IHDR", ihdr);
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			z.write(buf, 0, n);
		}
		deflater.end();
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len, 0, 4);
		byte[] t = type.getBytes();
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	/**
	 * An animated GIF of the given frames: frame i shows a light square at a different place on
	 * the background, so the frames tell apart. Each frame lasts delayCs hundredths of a second.
	 */
	static byte[] gif(int size, int frames, int[] background, int delayCs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeAscii(out, "GIF89a");
		writeShort(out, size);
		writeShort(out, size);
		out.write(0xF1); // global colour table, 2 bits per entry (4 colours)
		out.write(0);
		out.write(0);
		int[][] table = {background, {0xF5, 0xF5, 0xF5}, {0, 0, 0}, {0xFF, 0xFF, 0xFF}};
		for (int[] col : table) {
			out.write(col[0]);
			out.write(col[1]);
			out.write(col[2]);
		}
		// loop forever
		out.write(0x21);
		out.write(0xFF);
		out.write(11);
		writeAscii(out, "NETSCAPE2.0");
		out.write(3);
		out.write(1);
		writeShort(out, 0);
		out.write(0);
		int square = Math.max(2, size / 3);
		for (int f = 0; f < frames; f++) {
			out.write(0x21);
			out.write(0xF9);
			out.write(4);
			out.write(0);
			writeShort(out, delayCs);
			out.write(0);
			out.write(0);
			out.write(0x2C);
			writeShort(out, 0);
			writeShort(out, 0);
			writeShort(out, size);
			writeShort(out, size);
			out.write(0);
			int offset = frames <= 1 ? 0 : (size - square) * f / (frames - 1);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++)
				for (int x = 0; x < size; x++)
					pixels[y * size + x] = (x >= offset && x < offset + square && y >= (size - square) / 2
							&& y < (size - square) / 2 + square) ? 1 : 0;
			writeLzw(out, pixels);
		}
		out.write(0x3B);
		return out.toByteArray();
	}

	/**
	 * LZW data with a minimum code size of 2, sending a clear code before every two pixels so the
	 * codes stay 3 bits wide (plain, valid for every decoder).
	 */
	private static void writeLzw(ByteArrayOutputStream out, int[] pixels) {
		out.write(2);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int bitBuf = 0, bitCount = 0;
		int clear = 4, end = 5;
		for (int i = 0; i <= pixels.length; i++) {
			int[] codes;
			if (i == pixels.length)
				codes = new int[]{end};
			else if (i % 2 == 0)
				codes = new int[]{clear, pixels[i]};
			else
				codes = new int[]{pixels[i]};
			for (int code : codes) {
				bitBuf |= code << bitCount;
				bitCount += 3;
				while (bitCount >= 8) {
					data.write(bitBuf & 0xFF);
					bitBuf >>>= 8;
					bitCount -= 8;
				}
			}
		}
		if (bitCount > 0)
			data.write(bitBuf & 0xFF);
		byte[] bytes = data.toByteArray();
		for (int at = 0; at < bytes.length; at += 255) {
			int n = Math.min(255, bytes.length - at);
			out.write(n);
			out.write(bytes, at, n);
		}
		out.write(0);
	}

	private static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		for (int i = 0; i < s.length(); i++)
			out.write(s.charAt(i));
	}

	/** The content type of stored bytes, read from their first bytes. */
	static String contentType(byte[] b, String fallback) {
		if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return "image/png";
		if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8)
			return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "image/gif";
		if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E')
			return "image/webp";
		return fallback;
	}
}
