/*
 * Mutable holder for one word's place in a line: its start index, raw length in characters, and
 * its index in a words list.
 */
package brisaren.jade.client.util;

/**
 * an entry of a word in the text
 * 
 */
class WordEntry {

    private int len = 0; // length in characters (raw length)

    private int start = 0; // index of the word start in the line

    private int wordNum = -1; // index of entry in the words Entry vector

    /**
     * @param start
     *            int
     * @param len
     *            int
     * @param wordNum
     *            int
     */
    public WordEntry(int start, int len, int wordNum) {
        // Values are stored as given, with no range checks; wordNum's default of -1 is always
        // replaced here.
        this.start = start;
        this.len = len;
        this.wordNum = wordNum;
    }

    public int getLen() {
        return len;
    }

    public int getStart() {
        return start;
    }

    public int getWordNum() {
        return wordNum;
    }

    public void setLen(int i) {
        len = i;
    }

    public void setStart(int i) {
        start = i;
    }

    public void setWordNum(int i) {
        wordNum = i;
    }
}
