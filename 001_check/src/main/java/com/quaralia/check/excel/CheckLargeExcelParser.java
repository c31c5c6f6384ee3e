/*
 * Reads an .xlsx workbook sheet by sheet, streaming it through POI's XSSFReader and a SAX parser.
 * The outer method opens the package and loads the shared string table once. A new SheetHandler
 * for each sheet builds each row from its cells and, when the row ends, passes a padded array to
 * the callback. When the callback returns true, a CheckBreakException ends the parse and skips the
 * remaining sheets, and the finally block still reverts the package.
 */
package com.quaralia.check.excel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.eventusermodel.ReadOnlySharedStringsTable;
import org.apache.poi.xssf.eventusermodel.XSSFReader;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 大Excel（.xlsx）解析类：用POI事件模式（XSSFReader + SAX）逐行读取，不把整个工作簿载入内存。
 * 每个非空行以字符串数组交给回调，回调返回true时抛出CheckBreakException终止解析。
 */
public class CheckLargeExcelParser {

    // Excel文件名
    private String fileName = null;

    // 回调句柄
    private CheckExcelRowParserHandler handler = null;

    public CheckLargeExcelParser(String fileName, CheckExcelRowParserHandler handler) {
        this.fileName = fileName;
        this.handler = handler;
    }

    /**
     * 依次解析所有sheet页。回调参数与CheckExcelParser处理.xls时一致：sheet页和行均从0开始计数，
     * totalRows为该sheet最后一行的索引（取自dimension，没有时为0）；空单元格为""，
     * 数组长度为本sheet到当前行为止最宽一行的列数，全空的行不回调。
     *
     * @throws CheckBreakException 回调返回true时
     */
    public void parserExcel() throws Exception {
        // Fails before any callback when the file cannot be opened as an OOXML package.
        OPCPackage pkg = OPCPackage.open(this.fileName, PackageAccess.READ);
        try {
            XSSFReader reader = new XSSFReader(pkg);
            // Passing false leaves phonetic runs out of the returned strings.
            ReadOnlySharedStringsTable strings = new ReadOnlySharedStringsTable(pkg, false);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes localName carry the bare element name, which every check
            // in SheetHandler compares against.
            factory.setNamespaceAware(true);
            // The cast is needed because getSheetName exists only on SheetIterator; it names the
            // sheet that next most recently returned.
            XSSFReader.SheetIterator sheets = (XSSFReader.SheetIterator) reader.getSheetsData();
            int sheetIndex = 0;
            while (sheets.hasNext()) {
                InputStream sheet = sheets.next();
                try {
                    SAXParser parser = factory.newSAXParser();
                    // A fresh parser and a new handler for each sheet, so row index, width and
                    // dimension state start over on every sheet.
                    parser.parse(sheet, new SheetHandler(sheets.getSheetName(), sheetIndex, strings));
                }
                finally {
                    sheet.close();
                }
                sheetIndex++;
            }
        }
        finally {
            // 只读打开，不写回文件
            pkg.revert();
        }
    }

    /**
     * 单个sheet页的SAX处理：收集一行的单元格，行结束时回调
     */
    private class SheetHandler extends DefaultHandler {

        private String sheetName;

        private int sheetIndex;

        private ReadOnlySharedStringsTable strings;

        /**
         * Stays 0 when the sheet has no dimension element or its ref contains no digits.
         */
        private int totalRows = 0;

        // 本sheet到目前为止最宽一行的列数
        private int maxCol = 0;

        /**
         * Starts at -1 so that a first row without an r attribute becomes row 0.
         */
        private int rowIndex = -1;

        /**
         * Reused and cleared at each row start; the callback gets a separate array, never this
         * list.
         */
        private List<String> rowValues = new ArrayList<String>();

        // 当前单元格
        private int colIndex;

        /**
         * The cell's t attribute: "s" for a shared string, "b" for a boolean, "inlineStr" for
         * inline text, null when the attribute is absent.
         */
        private String cellType;

        /**
         * Collects text across several characters() calls, because SAX may split one text node.
         */
        private StringBuilder text = new StringBuilder();

        // 是否在<v>或内联字符串的<t>中
        private boolean inValue = false;

        SheetHandler(String sheetName, int sheetIndex, ReadOnlySharedStringsTable strings) {
            this.sheetName = sheetName;
            this.sheetIndex = sheetIndex;
            this.strings = strings;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if ("dimension".equals(localName)) {
                // ref如 "A1:D20"，取末尾单元格的行号
                String ref = attributes.getValue("ref");
                if (ref != null) {
                    // Keeps the part after the colon (the whole ref when there is no colon) and
                    // strips everything but digits: "A1:D20" gives "20", so totalRows is 19; a
                    // single-cell ref "A1" gives 0.
                    String num = ref.substring(ref.indexOf(':') + 1).replaceAll("[^0-9]", "");
                    if (num.length() > 0) {
                        totalRows = Integer.parseInt(num) - 1;
                    }
                }
            }
            else if ("row".equals(localName)) {
                String r = attributes.getValue("r");
                // The r attribute is 1-based, so r="5" gives row 4; rows missing from the file are
                // never reported.
                rowIndex = r != null ? Integer.parseInt(r) - 1 : rowIndex + 1;
                rowValues.clear();
            }
            else if ("c".equals(localName)) {
                String r = attributes.getValue("r");
                // Without an r attribute, the cell goes right after the last filled slot.
                colIndex = r != null ? columnIndex(r) : rowValues.size();
                cellType = attributes.getValue("t");
                // Clears text left over from the previous cell, so a cell without a value element
                // comes out as "", or "false" when its type is boolean.
                text.setLength(0);
            }
            else if ("v".equals(localName) || ("t".equals(localName) && "inlineStr".equals(cellType))) {
                // Inline strings keep their text in <is><t> rather than <v>; rich inline runs each
                // have their own t and append into the same buffer.
                inValue = true;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Only text inside v or inline t is kept, so formula text in f is skipped and a
            // formula cell yields its cached value.
            if (inValue) {
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("v".equals(localName) || "t".equals(localName)) {
                inValue = false;
            }
            else if ("c".equals(localName)) {
                // Pads with "" up to colIndex, so a row with cells in A and C gets "" at index 1.
                while (rowValues.size() <= colIndex) {
                    rowValues.add("");
                }
                // set rather than add, so a later cell with the same index overwrites the earlier
                // value.
                rowValues.set(colIndex, cellValue());
            }
            else if ("row".equals(localName)) {
                endRow();
            }
        }

        /**
         * 单元格的字符串值：共享字符串按索引取，布尔为true/false，其余取原始文本
         */
        private String cellValue() {
            String value = text.toString();
            if ("s".equals(cellType)) {
                // The v text of a shared-string cell is an index into the workbook table; for
                // example, "3" gives the fourth entry.
                return value.length() > 0 ? strings.getEntryAt(Integer.parseInt(value.trim())) : "";
            }
            if ("b".equals(cellType)) {
                // Boolean cells store 1 or 0; anything else, including an empty value, reads as
                // "false".
                return "1".equals(value.trim()) ? "true" : "false";
            }
            // Numbers and dates come back as the stored raw text with no formatting applied; a
            // date, for example, arrives as its serial number.
            return value;
        }

        private void endRow() throws SAXException {
            // maxCol only grows within a sheet, so after a 5-column row a later 3-column row is
            // still sent as 5 values.
            if (maxCol < rowValues.size()) {
                maxCol = rowValues.size();
            }
            // A new array for each row, so the callback may keep it.
            Object[] data = new Object[maxCol];
            boolean empty = true;
            for (int i = 0; i < maxCol; i++) {
                String value = i < rowValues.size() ? rowValues.get(i) : "";
                data[i] = value;
                if (value.length() > 0) {
                    empty = false;
                }
            }
            // 过滤空行
            if (!empty && handler.parserExcelRowData(fileName, sheetName, sheetIndex, rowIndex, totalRows, data)) {
                // Thrown from inside the SAX callback, so it ends parser.parse and leaves
                // parserExcel through both finally blocks.
                throw new CheckBreakException();
            }
        }

        /**
         * 单元格引用的列索引，如 "A1" 为0，"AB12" 为27
         */
        private int columnIndex(String ref) {
            int col = 0;
            for (int i = 0; i < ref.length() && Character.isLetter(ref.charAt(i)); i++) {
                // Reads the letters as base 26 with A=1 and stops at the first digit: "AB12" gives
                // 1*26+2 = 28.
                col = col * 26 + (Character.toUpperCase(ref.charAt(i)) - 'A' + 1);
            }
            return col - 1;
        }
    }
}
