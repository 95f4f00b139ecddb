/*
 * Reads the whole Reader in one call and returns each row as a String array. It scans one
 * character at a time with two flags: whether it is inside quotes, and whether the current row has
 * begun.
 */
package asia.proxure.shareserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 機能：CSVデータを行ごとの項目配列に分解する
 * 区切りは「,」、「"」で囲まれた項目内の「,」・改行はそのまま、「""」は「"」とする
 */
public class CSVReader {

	private BufferedReader reader;

	public CSVReader(Reader reader) {
		this.reader = new BufferedReader(reader);
	}

	/**
	 * 機能：全行を読み込む（空行は読み飛ばす）
	 * @return 行ごとの項目配列のリスト
	 */
	public List<String[]> readAll() throws IOException {
		List<String[]> lineList = new ArrayList<String[]>();
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean inQuotes = false;
		boolean lineStarted = false;
		int c;
		while ((c = reader.read()) != -1) {
			if (inQuotes) {
				if (c != '"') {
					field.append((char) c);
				} else {
					// Peek one character: a second quote is an escaped quote, and anything else is
					// pushed back with reset so it is read unquoted next; e.g. "a"b gives the
					// field ab.
					reader.mark(1);
					if (reader.read() == '"') {
						field.append('"');
					} else {
						reader.reset();
						inQuotes = false;
					}
				}
			} else if (c == '"') {
				inQuotes = true;
				lineStarted = true;
			} else if (c == ',') {
				fields.add(field.toString());
				field.setLength(0);
				lineStarted = true;
			} else if (c == '\n' || c == '\r') {
				// A row is emitted only after a comma or quote, or when the field has text. So a
				// CR LF pair gives one row, not an extra empty one, and blank lines are skipped,
				// while a line holding just "" still yields one empty field.
				if (lineStarted || field.length() > 0) {
					fields.add(field.toString());
					lineList.add(fields.toArray(new String[fields.size()]));
				}
				fields.clear();
				field.setLength(0);
				lineStarted = false;
			} else {
				field.append((char) c);
			}
		}
		// Flushes the last row when input ends without a line break; an unclosed quote still keeps
		// its text as the final field.
		if (lineStarted || field.length() > 0) {
			fields.add(field.toString());
			lineList.add(fields.toArray(new String[fields.size()]));
		}
		return lineList;
	}
}
