/*
 * Packs a string into 15-bit units with an LZW-style scheme whose code width grows, and unpacks it
 * again. compress walks the input, builds a dictionary of substrings seen so far, passes each
 * longest known prefix to BitWriter, and ends with code 2. decompress rebuilds the same dictionary
 * from the codes through BitReader. Codes carry no width marker, so both sides must widen numBits
 * at the same points: the writer in enlarge, the reader in its two enlargeIn checks. Codes 0, 1
 * and 2 are reserved for an 8-bit literal, a 16-bit literal and the end of the stream.
 */
package com.pritaren.websocketclient.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LZ-String 压缩(UTF16 形式: 每个字符 15 位, 加 32, 以空格结尾), 与 JS 的 lz-string 互通
 */
public class LZString {

	/** 压缩为 UTF16 字符串 */
	public static String compressToUTF16(String input) {
		if (input == null)
			return "";
		// Example: "aa" produces 16 bits (2+8 for the literal, 3 for its code, 3 for the end
		// mark), giving two 15-bit chars plus the space. "" produces only the end mark, one char
		// plus the space.
		return compress(input, 15, 32) + " ";
	}

	/** 从 UTF16 字符串解压 */
	public static String decompressFromUTF16(String compressed) {
		if (compressed == null)
			return "";
		if (compressed.length() == 0)
			return null;
		// The trailing space is char 32, which is 0 after the offset, so it reads as zero bits.
		// 16384 is 1<<14, the top bit of a 15-bit unit, where reading of each char starts.
		return decompress(compressed, 16384, 32);
	}

	/** 按位输出 */
	private static class BitWriter {
		private final StringBuilder data = new StringBuilder();
		private final int bitsPerChar;
		private final int offset;
		private int val = 0;
		private int position = 0;
		/** 当前码宽 */
		private int numBits = 2;
		/** 码宽加一前还可写的码数(第一个条目不计) */
		private int enlargeIn = 2;

		BitWriter(int bitsPerChar, int offset) {
			this.bitsPerChar = bitsPerChar;
			this.offset = offset;
		}

		/** 低位在前写 numBits 位 */
		void write(int value, int numBits) {
			for (int i = 0; i < numBits; i++) {
				// Each bit enters at the low end of val, so the first bit of a unit ends up in its
				// highest position, where BitReader begins with mask 16384.
				val = (val << 1) | (value & 1);
				if (position == bitsPerChar - 1) {
					position = 0;
					data.append((char) (val + offset));
					val = 0;
				} else {
					position++;
				}
				value >>= 1;
			}
		}

		/** 写出 w: 新字符先写 0(8位) 或 1(16位) 再写字符, 否则写它在字典中的码 */
		void writeWord(String w, Map<String, Integer> dictionary, Set<String> dictionaryToCreate) {
			// remove returns true only the first time w is written, so each single char is sent
			// once as a literal and by its code afterwards. A literal costs two enlarge calls,
			// matching the reader, which counts down once for the literal entry and once for the
			// new w+entry[0] entry.
			if (dictionaryToCreate.remove(w)) {
				int ch = w.charAt(0);
				// Chars below 256 fit in 8 bits; all others take 16.
				if (ch < 256) {
					write(0, numBits);
					write(ch, 8);
				} else {
					write(1, numBits);
					write(ch, 16);
				}
				enlarge();
			} else {
				write(dictionary.get(w), numBits);
			}
			enlarge();
		}

		private void enlarge() {
			// Worked numbers: starting from width 2 with 2 codes left, two calls move to width 3
			// with 4 left, then four more to width 4 with 8 left.
			enlargeIn--;
			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}
		}

		/** 补齐最后一个字符 */
		String flush() {
			// Pads with zero bits up to the unit boundary. A char is appended even when position
			// is 0, so an already aligned stream still gets one all-padding unit.
			while (true) {
				val = val << 1;
				if (position == bitsPerChar - 1) {
					data.append((char) (val + offset));
					break;
				}
				position++;
			}
			return data.toString();
		}
	}

	private static String compress(String uncompressed, int bitsPerChar, int offset) {
		Map<String, Integer> dictionary = new HashMap<String, Integer>();
		Set<String> dictionaryToCreate = new HashSet<String>();
		String w = "";
		// Codes 0 to 2 are reserved, so the first new char gets code 3.
		int dictSize = 3;
		BitWriter out = new BitWriter(bitsPerChar, offset);

		for (int ii = 0; ii < uncompressed.length(); ii++) {
			String c = String.valueOf(uncompressed.charAt(ii));
			if (!dictionary.containsKey(c)) {
				dictionary.put(c, dictSize++);
				dictionaryToCreate.add(c);
			}
			String wc = w + c;
			// Standard LZW step: extend w while w+c is known; otherwise emit w, learn w+c, and
			// restart from c.
			if (dictionary.containsKey(wc)) {
				w = wc;
			} else {
				out.writeWord(w, dictionary, dictionaryToCreate);
				dictionary.put(wc, dictSize++);
				w = c;
			}
		}

		// Empty input leaves w empty, so only the end mark is written.
		if (w.length() > 0) {
			out.writeWord(w, dictionary, dictionaryToCreate);
		}

		// 结束标记
		out.write(2, out.numBits);
		return out.flush();
	}

	/** 按位读入 */
	private static class BitReader {
		private final String input;
		private final int resetValue;
		private final int offset;
		private int val;
		private int position;
		/**
		 * Char 0 is loaded by the constructor, so the next char to load is at index 1.
		 */
		private int index = 1;

		BitReader(String input, int resetValue, int offset) {
			this.input = input;
			this.resetValue = resetValue;
			this.offset = offset;
			this.val = next(0);
			this.position = resetValue;
		}

		private int next(int i) {
			// Past the end this yields 0, so reads beyond the input return zero bits instead of
			// throwing.
			return i < input.length() ? input.charAt(i) - offset : 0;
		}

		/** 低位在前读 numBits 位 */
		int read(int numBits) {
			int bits = 0;
			int maxpower = 1 << numBits;
			int power = 1;
			while (power != maxpower) {
				// position is a one-bit mask that walks from 16384 down to 1 across a unit; when
				// it reaches 0, the next char is loaded.
				int resb = val & position;
				position >>= 1;
				if (position == 0) {
					position = resetValue;
					val = next(index++);
				}
				// Bits are assembled lowest first, which is the reverse of BitWriter.write.
				bits |= (resb > 0 ? 1 : 0) * power;
				power <<= 1;
			}
			return bits;
		}
	}

	private static String decompress(String compressed, int resetValue, int offset) {
		List<String> dictionary = new ArrayList<String>();
		// These starting values match the writer after its first literal: three reserved slots
		// plus the first char give a size of 4, with width 3 and 4 codes left.
		int enlargeIn = 4;
		int dictSize = 4;
		int numBits = 3;
		StringBuilder result = new StringBuilder();
		BitReader in = new BitReader(compressed, resetValue, offset);

		for (int i = 0; i < 3; i++) {
			dictionary.add(String.valueOf((char) i));
		}

		String c;
		// The first code is always 2 bits wide: 0 or 1 for a literal, 2 for an empty string. The
		// only other value, 3, is treated as bad input and gives null.
		switch (in.read(2)) {
		case 0:
			c = String.valueOf((char) in.read(8));
			break;
		case 1:
			c = String.valueOf((char) in.read(16));
			break;
		case 2:
			return "";
		default:
			return null;
		}
		dictionary.add(c);
		String w = c;
		result.append(c);

		while (true) {
			// Running past the input gives "" rather than partial text.
			if (in.index > compressed.length())
				return "";

			int cc = in.read(numBits);
			switch (cc) {
			// A literal adds its char to the dictionary and is then treated as a reference to that
			// new code.
			case 0:
				dictionary.add(String.valueOf((char) in.read(8)));
				cc = dictSize++;
				enlargeIn--;
				break;
			case 1:
				dictionary.add(String.valueOf((char) in.read(16)));
				cc = dictSize++;
				enlargeIn--;
				break;
			case 2:
				return result.toString();
			}

			// The width grows before the next read when a literal used up the countdown.
			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}

			String entry;
			if (cc < dictSize) {
				entry = dictionary.get(cc);
			} else if (cc == dictSize) {
				entry = w + w.charAt(0);
			} else {
				// A larger code cannot come from the writer and gives null.
				return null;
			}
			result.append(entry);

			// 加入 w+entry[0]
			dictionary.add(w + entry.charAt(0));
			dictSize++;
			enlargeIn--;
			w = entry;

			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}
		}
	}
}
