/*
 * Wraps text into lines that fit a width, using per-level metric tables that loadTables builds
 * from ResourceManager data. loadTables must run before any measuring call, because indentWidth
 * and measureWidth index lineTables. layoutText turns each CRLF into LF and splits on LF and CR.
 * Only when useCache is true does it also wrap every line with breakAt, store the wrapped list in
 * a shared cache and return it. breakAt measures growing prefixes with measureWidth, then walks
 * back to a break point chosen by charClass and canBreakBetween, falling back to breakByClass.
 */
package app.math;

import java.util.Vector;
import platforms.render.ResourceManager;

public final class LineBreaker {
	/**
	 * One table per level, each mapping a character code to three metrics; null until loadTables
	 * runs.
	 */
	private static IntHashtable[]		lineTables	= null;
	/**
	 * Wrapped layouts keyed by a hash of level, text and width; emptied whenever it reaches 50
	 * entries.
	 */
	private final static IntHashtable	layoutCache	= new IntHashtable();

	private static int indexOfAny(String str, int fromIndex, char[] chars) {
		int earliest = Integer.MAX_VALUE;
		for (int i = 0; i < chars.length; i++) {
			int idx = str.indexOf(chars[i], fromIndex);
			if (idx < earliest && idx != -1) {
				earliest = idx;
			}
		}
		return earliest == Integer.MAX_VALUE ? -1 : earliest;
	}

	private static final int indentWidth(short level, int maxWidth) {
		IntHashtable metricTable = lineTables[level];
		int[] metrics = (int[]) metricTable.get(105);
		int headWidth = metrics[2] + metrics[0];
		int lines;
		// The result grows by one for every two metrics[2] of extra width; with metrics {1, 4, 5}
		// head is 6 and mid 11, so maxWidth 31 gives ((31 - 11) / 5 + 3) / 2 = 3.
		if (maxWidth <= headWidth) {
			lines = 0;
		} else {
			int midWidth = metrics[1] + metrics[0] + headWidth;
			if (maxWidth <= midWidth) {
				lines = 1;
			} else {
				lines = ((maxWidth - midWidth) / metrics[2] + 2 + 1) / 2;
			}
		}
		return lines;
	}

	private static final int measureWidth(short level, String str, int from) {
		IntHashtable metricTable = lineTables[level];
		int remaining = str.length() - from;
		int width;
		// The first character adds metrics[2] + metrics[0], the last metrics[1] + metrics[0], each
		// one between metrics[2], and characters missing from the table add nothing; with a = {1,
		// 5, 6}, b = {0, 4, 4}, c = {1, 5, 5}, "abc" measures 7 + 6 + 4 = 17.
		if (remaining == 0) {
			width = 0;
		} else {
			int[] metrics = (int[]) metricTable.get(str.charAt(from));
			width = metrics != null ? metrics[2] + metrics[0] : 0;
			if (remaining > 1) {
				int[] tailMetrics = (int[]) metricTable.get(str.charAt(from + remaining - 1));
				if (tailMetrics != null) {
					width += tailMetrics[1];
					width += tailMetrics[0];
				}
			}

			for (int i = from + 1; i < from + remaining - 1; i++) {
				int[] charMetrics = (int[]) metricTable.get(str.charAt(i));
				width = charMetrics != null ? width + charMetrics[2] : width;
			}
		}
		return width;
	}

	private static final IntHashtable buildTable(int[][] data) {
		IntHashtable table = new IntHashtable();
		for (int i = 0; i < data.length; i++) {
			// Each data row is a character code followed by its three metrics.
			table.put(data[i][0], new int[]{data[i][1], data[i][2], data[i][3]});
		}
		return table;
	}

	private static String normalizeNewlines(String text) {
		// Each CRLF pair becomes one LF; text without CRLF comes back unchanged.
		int idx = text.indexOf("\r\n");
		if (idx != -1) {
			StringBuffer buf = new StringBuffer();
			int start = 0;
			while (idx != -1) {
				if (start < idx) {
					buf.append(text.substring(start, idx));
				}
				buf.append('\n');
				start = idx + 2;
				idx = text.indexOf("\r\n", start);
			}
			if (start < text.length()) {
				buf.append(text.substring(start));
			}
			text = buf.toString();
		}
		return text;
	}

	private static Vector splitLines(String text, char[] delimiters) {
		int start = 0;
		int end = indexOfAny(text, 0, delimiters);
		Vector lines = new Vector();
		while (end != -1) {
			lines.addElement(text.substring(start, end));
			start = end + 1;
			end = indexOfAny(text, start, delimiters);
		}
		// The text after the last delimiter is always added, so "a\nb\n" gives "a", "b", "" and
		// empty text gives one empty line.
		lines.addElement(text.substring(start, text.length()));
		return lines;
	}

	public static Vector layoutText(short level, String text, int width, boolean useCache) {
		int cacheKey = 0;
		Vector result;
		if (useCache) {
			cacheKey = FixedMath.hashIntSeeded(FixedMath.hashIntSeeded(FixedMath.hashInt(level), text.hashCode()), width);
			// A cached list is reused only when the text begins with its first wrapped line;
			// otherwise the layout is rebuilt and replaces the entry under the same key.
			if (layoutCache.containsKey(cacheKey)) {
				result = (Vector) layoutCache.get(cacheKey);
				if (text.startsWith((String) result.elementAt(0))) {
					return result;
				}
			}
		}
		text = normalizeNewlines(text);
		result = splitLines(text, new char[]{'\n', '\r'});
		if (useCache) {
			Vector wrapped = new Vector(result.size());
			Object[] p = new Object[2];
			// The usable width is the given width less indentWidth's result for this level.
			int maxW = width - indentWidth(level, width);
			for (int i = 0; i < result.size(); i++) {
				String line = (String) result.elementAt(i);
				if (line.length() == 0) {
					wrapped.addElement("");
				} else {
					// p is shared scratch: breakAt puts the piece in p[0] and the next start index
					// in p[1], which drives the loop until the line is used up.
					for (int pos = 0; pos < line.length(); pos = ((Integer) p[1]).intValue()) {
						breakAt(line, pos, maxW, level, p);
						wrapped.addElement(p[0]);
					}
				}
			}
			if (layoutCache.size() >= 50) {
				layoutCache.clear();
			}
			layoutCache.put(cacheKey, wrapped);
			result = wrapped;
		}
		return result;
	}

	public static void loadTables() {
		int[][][] lineData = ResourceManager.getLineBreakData();
		lineTables = new IntHashtable[lineData.length];
		for (int i = 0; i < lineData.length; i++) {
			lineTables[i] = buildTable(lineData[i]);
		}
	}

	private static final void breakByClass(int charClass, short level, String text, int from, int maxWidth, Object[] result) {
		switch (charClass) {
			case 0 :
				String line = text.substring(0, from);
				// Shortens the piece until it plus a hyphen fits; if nothing fits, one character
				// is still taken so the caller always advances.
				while (measureWidth(level, line + "-", 0) > maxWidth && from > 0) {
					from--;
					line = text.substring(0, from);
				}
				if (from == 0) {
					from++;
					line += text.substring(0, from);
				}
				result[0] = line + "-";
				result[1] = new Integer(from);
				break;
			case 1 :
			case 2 :
				// Cuts exactly at from; result[1] is relative to text here, and breakAt adds its
				// own start.
				result[0] = text.substring(0, from);
				result[1] = new Integer(from);
				break;
			default :
				throw new IllegalArgumentException("Unknown char class: " + charClass);
		}
	}

	// Finds where the line starting at 'from' wraps within maxWidth; result gets the piece and the next start index.
	private static final void breakAt(String text, int from, int maxWidth, short level, Object[] result) {
		if (measureWidth(level, text, from) <= maxWidth) {
			result[0] = text.substring(from);
			result[1] = new Integer(text.length());
		} else {
			// len ends as the first prefix length that no longer fits, so from + len - 1 ends the
			// longest fitting prefix; a single too-wide character is emitted alone.
			int len = 1;
			while (measureWidth(level, text.substring(from, from + len), 0) <= maxWidth) {
				len++;
			}
			if (len == 1) {
				result[0] = text.substring(from, from + 1);
				result[1] = new Integer(from + 1);
			} else {
				int end = from - 1 + len;
				int pos = end;
				// Walks back from the fit end: a break character before pos cuts at pos, one at
				// pos cuts after it, and whitespace at the cut stays out of the piece while the
				// next start skips it.
				while (pos > from) {
					int prevClass = charClass(text.charAt(pos - 1));
					int nextClass = charClass(text.charAt(pos));
					if (prevClass == 3) {
						result[1] = new Integer(pos);
						if (isWhitespace(text.charAt(pos - 1))) {
							result[0] = text.substring(from, pos - 1);
						} else {
							result[0] = text.substring(from, pos);
						}
						return;
					}
					if (nextClass == 3) {
						result[1] = new Integer(pos + 1);
						if (isWhitespace(text.charAt(pos))) {
							result[0] = text.substring(from, pos);
						} else {
							result[0] = text.substring(from, pos + 1);
						}
						return;
					}
					// A change of class between neighbours is always a break point; e.g. "abc123"
					// can split between "c" and "1".
					if (prevClass != nextClass) {
						result[0] = text.substring(from, pos);
						result[1] = new Integer(pos);
						return;
					}
					if (canBreakBetween(prevClass, text, pos)) {
						result[0] = text.substring(from, pos);
						result[1] = new Integer(pos);
						return;
					}
					pos--;
				}
				// Reached only when no break point exists; pos = from + 1 already tested the first
				// character, so its class is never 3 here and breakByClass does not throw from
				// this call.
				breakByClass(charClass(text.charAt(from)), level, text.substring(from), end - from, maxWidth, result);
				result[1] = new Integer(((Integer) result[1]).intValue() + from);
			}
		}
	}

	private static final boolean isCjk(char c) {
		return c >= 19968 && c <= 40959
				|| c >= 13312 && c <= 19903
				|| c >= 63744 && c <= 64255
				|| c >= 11904 && c <= 12255
				|| c >= 12736 && c <= 12783
				|| c >= 12352 && c <= 12543
				|| c >= 12784 && c <= 12799
				|| c >= 65280 && c <= 65519
				|| "\u2014\u2026\u2025\u3033\u3034\u3035".indexOf(c) != -1
				|| ")]\uff5d\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u201d\uff60\u00bb\u30fd\u30fe\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u2010\u30a0\u2013\u301c?!\u203c\u2047\u2048\u2049\u30fb\u3001:;,\u3002.".indexOf(c) != -1
				|| "([\uff5b\u3014\u3008\u300a\u300c\u300e\u3010\u3018\u3016\u301d\u2018\u201c\uff5f\u00ab".indexOf(c) != -1;
	}

	private static final boolean canBreakBetween(int charClass, String text, int from) {
		boolean result = false;
		switch (charClass) {
			// Letters and class 2 never break between two of their own kind; only class 1 pairs
			// can, subject to the checks below.
			case 0 :
			case 2 :
				break;
			case 1 :
				char before = text.charAt(from - 1);
				char after = text.charAt(from);
				// Stops a break inside repeated dash or ellipsis marks, after an opening bracket,
				// or after closing or small kana marks.
				if ("\u2014\u2026\u2025\u3033\u3034\u3035".indexOf(after) != -1 && "\u2014\u2026\u2025\u3033\u3034\u3035".indexOf(before) != -1) {
					break;
				}
				if ("([\uff5b\u3014\u3008\u300a\u300c\u300e\u3010\u3018\u3016\u301d\u2018\u201c\uff5f\u00ab".indexOf(before) != -1) {
					break;
				}
				if (")]\uff5d\u3015\u3009\u300b\u300d\u300f\u3011\u3019\u3017\u301f\u201d\uff60\u00bb\u30fd\u30fe\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u2010\u30a0\u2013\u301c?!\u203c\u2047\u2048\u2049\u30fb\u3001:;,\u3002.".indexOf(after) != -1) {
					break;
				}
				result = true;
				break;
			default :
				throw new IllegalArgumentException("Unknown char class: " + charClass);
		}
		return result;
	}

	private static final boolean isWhitespace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}

	// 3: break character, 1: CJK, 2: other ASCII non-letter, 0: letters and the rest.
	private static final int charClass(char c) {
		return " \t,-.:;!?".indexOf(c) != -1 ? 3 : (isCjk(c) ? 1 : (c < 127 && (c < 65 || c > 90) && (c < 97 || c > 122) ? 2 : 0));
	}
}
