/*
 * Holds one paragraph's text and four lists of formatting runs (character, field, paragraph and
 * tab), each run a row {pointer, start, end} of offsets into the text. Rows are filled through the
 * index setters; arrangePointers then closes each run at the start of the next one and, when a
 * parent shape is set, rewrites run bounds for field values whose length differs from the text
 * they cover. A list whose only row has a negative pointer counts as empty. Index getters past the
 * end return 0 for pointers and starts and the text length for ends.
 */
package com.fendatec.Visio.Shape;

public class TextParagraph {
	// 文本内容
	private String text = "";
	// 多段字符格式，每项为 {pointer, start, end}
	private int[][] charRanges;
	// 多段字段格式，每项为 {pointer, start, end}
	private int[][] fieldRanges;
	// 多段段落格式，每项为 {pointer, start, end}
	private int[][] paraRanges;
	// 多段制表格式，每项为 {pointer, start, end}
	private int[][] tabRanges;
	// 所属的Visio shape
	private VisioShape parent = null;


	// 每种格式至少含1项，pointer为-1表示没有格式
	public TextParagraph() { 
		// Each list starts with one placeholder row (pointer -1, start and end 0), which the count
		// methods report as zero runs.
		charRanges = new int[1][3]; 
		fieldRanges = new int[1][3]; 
		paraRanges = new int[1][3]; 
		tabRanges = new int[1][3];
		charRanges[0][0] = -1;
		fieldRanges[0][0] = -1;
		paraRanges[0][0] = -1;
		tabRanges[0][0] = -1;
		text = "";
	}

	public TextParagraph(int txtStyleCount, int tabStyleCount, int paraStyleCount,
		int fieldStyleCount) {
		// Each count must be at least 1 for the accessors without an index, which read row 0; a
		// count of 0 gives an empty list, and those accessors then throw
		// ArrayIndexOutOfBoundsException. Starts and ends stay 0 until set.
		charRanges = new int[txtStyleCount][3];
		fieldRanges = new int[fieldStyleCount][3];
		paraRanges = new int[paraStyleCount][3];
		tabRanges = new int[tabStyleCount][3];
		for (int i=0;i<paraStyleCount;i++) {
			paraRanges[i][0] = -1;
		}
		for (int i=0;i<txtStyleCount;i++) {
			charRanges[i][0] = -1;
		}
		for (int i=0;i<tabStyleCount;i++) {
			tabRanges[i][0] = -1;
		}
		for (int i=0;i<fieldStyleCount;i++) {
			fieldRanges[i][0] = -1;
		}
		text = "";
	}

	public String getText() {
		return text;
	}

	public int getCharPointer() {
		return charRanges[0][0];
	}

	/**
	 * An index past the end yields 0, which cannot be told apart from a real pointer 0. A negative
	 * index throws.
	 */
	public int getCharPointer(int index) {
		if (index < charRanges.length) {
			return charRanges[index][0];
		}
		return 0;
	}

	/**
	 * Collects getCharStart for each counted run; the result is empty when getCps is 0.
	 */
	public int[] getCharPointers() {
		int n = getCps();
		int p[] = new int[n];
		for (int i=0;i<n;i++) {
			p[i] = getCharStart(i);
		}
		return p;
	}

	public int getTabsPointer() {
		return tabRanges[0][0];
	}

	public int getTabsPointer(int index) {
		if (index < tabRanges.length) {
			return tabRanges[index][0];
		}
		return 0;
	}

	public int[] getTabPointers() {
		int n = getTps();
		int p[] = new int[n];
		for (int i=0;i<n;i++) {
			p[i] = getTabStart(i);
		}
		return p;
	}

	public int getParaPointer() {
		return paraRanges[0][0];
	}

	public int getParaPointer(int index) {
		if (index < paraRanges.length) {
			return paraRanges[index][0];
		}
		return 0;
	}

	public int[] getParaPointers() {
		int n = getPps();
		int p[] = new int[n];
		for (int i=0;i<n;i++) {
			p[i] = getParaStart(i);
		}
		return p;
	}

	public int getFieldPointer() {
		return fieldRanges[0][0];
	}

	public int getFieldPointer(int index) {
		if (index < fieldRanges.length) {
			return fieldRanges[index][0];
		}
		return 0;
	}

	public int[] getFieldPointers() {
		int n = getFps();
		int p[] = new int[n];
		for (int i=0;i<n;i++) {
			p[i] = getFieldStart(i);
		}
		return p;
	}

	public int getCharStart(int index) {
		if (index < charRanges.length) {
			return charRanges[index][1];
		}
		return 0;
	}
	/**
	 * Past the end this returns the text length, so a missing run reaches to the end of the text.
	 */
	public int getCharEnd(int index) {
		if (index < charRanges.length) {
			return charRanges[index][2];
		}
		return text.length();
	}
	public int getTabStart(int index) {
		if (index < tabRanges.length) {
			return tabRanges[index][1];
		}
		return 0;
	}
	public int getTabEnd(int index) {
		if (index < tabRanges.length) {
			return tabRanges[index][2];
		}
		return text.length();
	}
	public int getParaStart(int index) {
		if (index < paraRanges.length) {
			return paraRanges[index][1];
		}
		return 0;
	}
	public int getParaEnd(int index) {
		if (index < paraRanges.length) {
			return paraRanges[index][2];
		}
		return text.length();
	}

	public int getFieldStart(int index) {
		if (index < fieldRanges.length) {
			return fieldRanges[index][1];
		}
		return 0;
	}
	public int getFieldEnd(int index) {
		if (index < fieldRanges.length) {
			return fieldRanges[index][2];
		}
		return text.length();
	}

	// 返回文本指向字符格式的个数
	public int getCps() {
		// A list with several rows counts all of them, even when some of their pointers are -1.
		int n = charRanges.length;
		// 只含一个pointer为负的格式
		if (n == 1 && charRanges[0][0] < 0) {
			n = 0;
		}
		return n;
	}
	// 返回文本指向制表格式的个数
	public int getTps() {
		int n = tabRanges.length;
		// 只含一个pointer为负的格式
		if (n == 1 && tabRanges[0][0] < 0) {
			n = 0;
		}
		return n;
	}

	// 返回文本指向段落格式的个数
	public int getPps() {
		int n = paraRanges.length;
		// 只含一个pointer为负的格式
		if (n == 1 && paraRanges[0][0] < 0) {
			n = 0;
		}
		return n;
	}

	// 返回关联格式的个数
	public int getFps() {
		int n = fieldRanges.length;
		// 只含一个pointer为负的格式
		if (n == 1 && fieldRanges[0][0] < 0) {
			n = 0;
		}
		return n;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Writing a non-negative pointer into the placeholder row makes it count as one run.
	 */
	public void setCharPointer(int pointer) {
		charRanges[0][0] = pointer;
	}

	/**
	 * Out-of-range indexes are ignored without any signal.
	 */
	public void setCharPointer(int index, int pointer) {
		if (index < charRanges.length) {
			charRanges[index][0] = pointer;
		}
	}

	public void setTabsPointer(int pointer) {
		tabRanges[0][0] = pointer;
	}

	public void setTabsPointer(int index, int pointer) {
		if (index < tabRanges.length) {
			tabRanges[index][0] = pointer;
		}
	}

	public void setParaPointer(int pointer) {
		paraRanges[0][0] = pointer;
	}

	public void setParaPointer(int index, int pointer) {
		if (index < paraRanges.length) {
			paraRanges[index][0] = pointer;
		}
	}

	public void setFieldPointer(int pointer) {
		fieldRanges[0][0] = pointer;
	}

	public void setFieldPointer(int index, int pointer) {
		if (index < fieldRanges.length) {
			fieldRanges[index][0] = pointer;
		}
	}

	public void setCharStart(int index, int start) {
		if (index < charRanges.length) {
			charRanges[index][1] = start;
		}
	}
	public void setCharEnd(int index, int end) {
		if (index < charRanges.length) {
			charRanges[index][2] = end;
		}
	}
	public void setTabStart(int index, int start) {
		if (index < tabRanges.length) {
			tabRanges[index][1] = start;
		}
	}
	public void setTabEnd(int index, int end) {
		if (index < tabRanges.length) {
			tabRanges[index][2] = end;
		}
	}
	public void setParaStart(int index, int start) {
		if (index < paraRanges.length) {
			paraRanges[index][1] = start;
		}
	}
	public void setParaEnd(int index, int end) {
		if (index < paraRanges.length) {
			paraRanges[index][2] = end;
		}
	}

	public void setFieldStart(int index, int start) {
		if (index < fieldRanges.length) {
			fieldRanges[index][1] = start;
		}
	}
	public void setFieldEnd(int index, int end) {
		if (index < fieldRanges.length) {
			fieldRanges[index][2] = end;
		}
	}

	public void concatText(String str) {
		text = text + str;
	}

	public void arrangePointers() {
		// Each run ends where the next begins, and the last run keeps its own end; for example,
		// starts 0, 5 and 12 give ends 5 and 12. Field runs are not rearranged.
		for (int i=charRanges.length-1;i>0;i--) {
			setCharEnd(i-1, getCharStart(i));
		}
		for (int i=tabRanges.length-1;i>0;i--) {
			setTabEnd(i-1, getTabStart(i));
		}
		for (int i=paraRanges.length-1;i>0;i--) {
			setParaEnd(i-1, getParaStart(i));
		}

		// Field shifting needs a parent to resolve field values, non-empty text and at least one
		// field run.
		if (parent == null || getText() == null || getText().length()==0 || 
			getFps() == 0) {
			return;
		}

		// 处理字段
		for (int i=getFps()-1;i>=0;i--) {
			// Fields are handled last to first, so offsets before the current field are still the
			// original ones its start and end refer to.
			int pointer = getFieldPointer(i);

			// len is the length of the value the parent returns for this field pointer; it
			// replaces the field's span end - start.
			int len = parent.getVisioField(pointer).getValue().length();
			int start = getFieldStart(i);
			int end = getFieldEnd(i);

			// end is clamped to the text; a field whose start exceeds the clamped end, or that
			// starts at or past the text end, is skipped.
			if (end > getText().length()) {
				end = getText().length();
			}
			if (start > end) {
				continue;
			}
			// 没有区间
			if (start >= getText().length()) {
				continue;
			}

			// Only lists with real runs are shifted, and field rows keep their original offsets.
			if (getCps() > 0) {
				shiftRanges(start, end, len, charRanges);
			}
			if (getTps() > 0) {
				shiftRanges(start, end, len, tabRanges);
			}
			if (getPps() > 0) {
				shiftRanges(start, end, len, paraRanges);
			}
		}
	}

	// 按字段值的新长度调整各格式区间
	private void shiftRanges(int start, int end, int newlen, int ranges[][]) {
		// 字符格式区间偏移
		for (int j=0;j<ranges.length;j++) {
			// charEnd严格来讲，是最后一个字符在原来长度上的索引号+1
			int charStart = ranges[j][1];
			// Runs that end at or before the field start match no branch and stay unchanged.
			int charEnd = ranges[j][2];

			// 包含Field全部字段
			if (charStart <= start && charEnd >= end) {
				// The run covers the field, so only its end moves, by newlen - (end - start). With
				// field [3,5) and a value of length 10, run [0,8) becomes [0,16).
				ranges[j][2] = charEnd - end + start + newlen;
			} else if (charEnd > start && charEnd < end) {  // 区间结束于Field内部
				// The run ends inside the field: its end is cut back to the end of the new value
				// only if that is shorter, so newlen 0 turns [0,4) into [0,3). The start is pulled
				// down if it now exceeds the end.
				if (start + newlen < charEnd) {
					ranges[j][2] = start + newlen;
				}
				if (charStart > ranges[j][2]) {
					ranges[j][1] = ranges[j][2];
				}
			} else if (charStart > start && charStart < end) {  // 区间开始于Field内部
				// The run starts inside the field: if the new value ends before it, the start
				// moves to start + newlen and the end shrinks by the same amount. An end past the
				// field then shifts as in the covering case, so field [3,5) with newlen 0 turns
				// [4,9) into [3,7).
				if (start + newlen < charStart) {
					ranges[j][1] = start + newlen;
					ranges[j][2] -= (charStart - start - newlen);
				}
				if (charEnd >= end) {
					ranges[j][2] = charEnd - end + start + newlen;
				}
				if (ranges[j][1] > ranges[j][2]) {
					ranges[j][1] = ranges[j][2];
				}
			} else if (charStart >= end) {  // Field后面的
				// The run lies after the field, so both bounds shift by newlen - (end - start);
				// field [3,5) with newlen 10 turns [6,9) into [14,17).
				ranges[j][1] = charStart - end + start + newlen;
				ranges[j][2] = charEnd - end + start + newlen;
			}
		}
	}

	/**
	 * arrangePointers applies field values only after a parent has been set here.
	 */
	public void setParent(VisioShape parent) {
		this.parent = parent;
	}
}
