/*
 * Setters store choices in fields and in maps keyed by row, column or cell (the row in the high 32
 * bits of a cell key, the column in the low 32), and toTable consults them while it walks each
 * lens row and column. A cell's alignment comes from its own setting, else its column's, else the
 * lens default, and its font falls back from the cell to the lens font. Any nonzero border style
 * boxes every cell at 0.5 points. A span only widens a cell, clipped at the last column, and the
 * columns it covers are skipped.
 */
package inetsoft.report.lens.swing;

import com.lowagie.text.Cell;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;

import inetsoft.report.StyleSheet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Stand-in for the commercial report library (inetsoft.report, not obtainable): the presentation of a JTable in a
 * report. Lens row 0 is the column header when the header row count is 1 (default); lens row r+1 is model row r.
 * toTable() turns it into an iText table.
 */
public class JTableLens {
    private int alignment = 1;
    private final Map<Long, Integer> cellAlignments = new HashMap<Long, Integer>();
    private final Map<Long, Font> cellFonts = new HashMap<Long, Font>();
    private final Map<Integer, Integer> colAlignments = new HashMap<Integer, Integer>();
    private boolean colAutoSize = true;
    private int colBorder = 1;
    private final Map<Integer, Color> colForegrounds = new HashMap<Integer, Color>();
    private final Map<Integer, Integer> colWidths = new HashMap<Integer, Integer>();
    private Font font = new Font("SansSerif", Font.PLAIN, 10);
    private int headerRowCount = 1;
    private final Map<Integer, Color> rowBackgrounds = new HashMap<Integer, Color>();
    private int rowBorder = 1;
    private int rowHeight = 0;
    private final Map<Integer, Integer> rowHeights = new HashMap<Integer, Integer>();
    private final Map<Long, Dimension> spans = new HashMap<Long, Dimension>();
    private final JTable table;

    public JTableLens(JTable table) {
        this.table = table;
    }

    private static Long key(int row, int col) {
        return Long.valueOf(((long) row << 32) | (col & 0xffffffffL));
    }

    public Font getFont(int row, int col) {
        Font f = cellFonts.get(key(row, col));
        return (f == null) ? font : f;
    }

    public int getRowHeight(int row) {
        if (rowHeights.containsKey(row)) {
            return rowHeights.get(row);
        }
        if (rowHeight > 0) {
            return rowHeight;
        }
        int max = 0;
        for (int c = 0; c < table.getModel().getColumnCount(); c++) {
            max = Math.max(max, getFont(row, c).getSize() + 2);
        }
        return max;
    }

    private Object getValue(int row, int col) {
        TableModel model = table.getModel();
        if (row < headerRowCount) {
            return model.getColumnName(col);
        }
        return model.getValueAt(row - headerRowCount, col);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAlignment(int row, int col, int alignment) {
        cellAlignments.put(key(row, col), alignment);
    }

    public void setColAlignment(int col, int alignment) {
        colAlignments.put(col, alignment);
    }

    public void setColAutoSize(boolean autoSize) {
        colAutoSize = autoSize;
    }

    public void setColBorder(int style) {
        colBorder = style;
    }

    public void setColForeground(int col, Color color) {
        colForegrounds.put(col, color);
    }

    public void setColWidth(int col, int width) {
        colWidths.put(col, width);
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setFont(int row, int col, Font font) {
        cellFonts.put(key(row, col), font);
    }

    public void setHeaderRowCount(int count) {
        headerRowCount = count;
    }

    public void setRowAutoSize(boolean autoSize) {
        // la hauteur des lignes suit toujours leur contenu dans iText
    }

    public void setRowBackground(int row, Color color) {
        rowBackgrounds.put(row, color);
    }

    public void setRowBorder(int style) {
        rowBorder = style;
    }

    public void setRowBorder(int row, int col, int style) {
        // les bordures d'une seule ligne ne sont pas rendues
    }

    public void setRowHeight(int height) {
        rowHeight = height;
    }

    public void setRowHeight(int row, int height) {
        rowHeights.put(row, height);
    }

    public void setSpan(int row, int col, Dimension span) {
        spans.put(key(row, col), span);
    }

    /**
     * @return the lens as an iText table, header rows repeated on each page.
     */
    public Table toTable() throws Exception {
        int cols = table.getModel().getColumnCount();
        int rows = table.getModel().getRowCount() + headerRowCount;
        Table result = new Table(cols);
        result.setWidth(100);
        result.setPadding(1);
        result.setBorderWidth(((colBorder != 0) || (rowBorder != 0)) ? 0.5f : 0);
        result.setAutoFillEmptyCells(true);
        if (!colAutoSize) {
            float[] widths = new float[cols];
            for (int c = 0; c < cols; c++) {
                Integer w = colWidths.get(c);
                widths[c] = (w == null || w.intValue() <= 0) ? 1 : w.intValue();
            }
            result.setWidths(widths);
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Dimension span = spans.get(key(r, c));
                Object value = getValue(r, c);
                Cell cell = new Cell(new Phrase((value == null) ? "" : value.toString(), StyleSheet.toITextFont(
                        getFont(r, c), colForegrounds.get(c))));
                Integer align = cellAlignments.get(key(r, c));
                if (align == null) {
                    align = colAlignments.get(c);
                }
                cell.setHorizontalAlignment(StyleSheet.toITextAlignment((align == null) ? alignment : align));
                cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell.setBorder(((colBorder != 0) || (rowBorder != 0)) ? Rectangle.BOX : Rectangle.NO_BORDER);
                cell.setBorderWidth(0.5f);
                if (rowBackgrounds.containsKey(r)) {
                    cell.setBackgroundColor(rowBackgrounds.get(r));
                }
                if (r < headerRowCount) {
                    cell.setHeader(true);
                }
                if ((span != null) && (span.width > 1)) {
                    cell.setColspan(Math.min(span.width, cols - c));
                    c += cell.getColspan() - 1;
                }
                result.addCell(cell);
            }
        }
        if (headerRowCount > 0) {
            result.endHeaders();
        }
        return result;
    }
}
