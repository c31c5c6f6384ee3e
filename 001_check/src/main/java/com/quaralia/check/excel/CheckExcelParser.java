/*
 * Reads an Excel workbook row by row and passes each non-empty row to a
 * CheckExcelRowParserHandler, stopping when the handler returns true. Files ending in .xls are
 * loaded whole here, and pictures are attached to the cells their anchors point at. Any other file
 * name goes to CheckLargeExcelParser. Numeric cells become dates, number strings or raw doubles;
 * other cells become strings or booleans. A CheckBreakException ends parsing quietly, while every
 * other exception is rethrown wrapped in a RuntimeException.
 */
package com.quaralia.check.excel;

import com.quaralia.check.util.CheckStringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Excel解析类，可处理大Excel文件 >= 2007
 * 
 * 
 */
public class CheckExcelParser {

	// Excel文件名
	private String fileName = null;
	// 回调句柄
	private CheckExcelRowParserHandler handler = null;
	private static final int	SECONDS_PER_MINUTE	= 60;
	private static final int	MINUTES_PER_HOUR	= 60;
	private static final int	HOURS_PER_DAY		= 24;
	private static final int	SECONDS_PER_DAY		= (HOURS_PER_DAY * MINUTES_PER_HOUR * SECONDS_PER_MINUTE);
	/**
	 * One day in milliseconds, 24*60*60*1000 = 86,400,000, which still fits in an int; formatDate
	 * uses it to turn the fraction of a serial date into a time of day.
	 */
	private static final long	DAY_MILLISECONDS	= SECONDS_PER_DAY * 1000;
	public CheckExcelParser(String fileName, CheckExcelRowParserHandler handler)
	{
		this.fileName = fileName;
		this.handler = handler;
	}

	public void parseExcel()
	{
		InputStream input = null;
		try
		{
			// The stream is opened for every file, but only the .xls branch reads it; the
			// large-file parser is given just the file name.
			input = new FileInputStream(this.fileName);
			// 是否是2007以前的Excel
			if (this.fileName.toLowerCase().endsWith(".xls"))
			{
				smallExcelParser(input);
			}
			else
			{
				// Every name not ending in .xls, .xlsx included, goes to this parser with the same
				// handler.
				CheckLargeExcelParser largeparser = new CheckLargeExcelParser(this.fileName, this.handler);
				largeparser.parserExcel();
			}
		}
		catch (Exception ex)
		{
			// 非自定义的Excel中断异常
			if (!(ex instanceof CheckBreakException))
			{
				// IO errors and runtime exceptions thrown by the handler reach the caller here as
				// an unchecked RuntimeException.
				throw new RuntimeException(ex);
			}
		}
		finally
		{
			try
			{
				// Closing in finally releases the stream after a break or a failure as well; a
				// close error is only printed.
				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * 
	 * @param input
	 * @throws IOException
	 * @throws InvalidFormatException
	 */
	@SuppressWarnings("deprecation")
	private void smallExcelParser(InputStream input) throws IOException, InvalidFormatException
	{
		// Loads the whole workbook into memory; WorkbookFactory picks the format from the stream
		// content, which is why the XSSF cases below can still occur.
		Workbook wb = null;
		wb = WorkbookFactory.create(input);
		int sheetNumber = wb.getNumberOfSheets();
		// Label on the sheet loop, so a true return from the handler stops all remaining sheets,
		// not just the current one.
		row:
		// 循环所有sheet页
		for (int numSheet = 0; numSheet < sheetNumber; numSheet++)
		{
			Sheet sheetAt = wb.getSheetAt(numSheet);
			if (sheetAt == null)
			{
				continue;
			}
			// 获取图片列表
			List<CheckExcelPic> excelPics = getPictureNameOfCell(sheetAt, null);
			// 循环所有行
			if (sheetAt instanceof XSSFSheet)
			{
				sheetAt = (XSSFSheet) sheetAt;
			}
			// The last row visited is the greater of the sheet's last row index and the highest
			// picture anchor row, so pictures below the data still reach the handler. Example:
			// data up to row 9 and a picture at row 12 give row = 12, also passed as totalRows.
			int row = sheetAt.getLastRowNum();
			if (excelPics != null)
			{
				for (CheckExcelPic e : excelPics)
				{
					row = row > e.getRow() ? row : e.getRow();
				}
			}
			
			String sheetName = sheetAt.getSheetName();
			// Widest column count seen so far on this sheet; it only grows.
			int maxCol = 0;
			for (int rowNum = 0; rowNum <= row; rowNum++)
			{
				
				Row hRow = sheetAt.getRow(rowNum);
				// A missing row can still hold pictures: each picture cell becomes ["",
				// name-to-bytes map], and the cells before it are padded with empty strings.
				if(hRow == null)
				{
					if (excelPics != null)
					{
						List<Object> contentList = new ArrayList<Object>();
						int maxCol2 = 0;
						for (CheckExcelPic p : excelPics)
						{
							if (p.getRow() == rowNum)
							{
								maxCol2 = maxCol2 > p.getCol() ? maxCol2 : p.getCol();
							}
						}
						for(int curCol = 0;curCol <= maxCol2;curCol++)
						{
							Map<String, byte[]> picMap = new HashMap<String, byte[]>();
							for (int picNum = 0; picNum < excelPics.size(); picNum++)
							{
								CheckExcelPic p = excelPics.get(picNum);
								if (p.getRow() == rowNum && p.getCol() == curCol)
								{
									picMap.put(p.getPicName(), p.getPicData());
									// A matched picture is removed from the shared list so it is
									// never delivered twice; picNum steps back because removal
									// shifts the next element into the current index.
									excelPics.remove(picNum);
									picNum--;
								}
							}
							if(!picMap.isEmpty())
							{
								List<Object> celContent = new ArrayList<Object>();
								// Pads contentList so set(curCol) has a slot. Example: the first
								// picture at column 3 adds indices 0 to 3.
								for(int n = contentList.size();n<=curCol;n++)
								{
									contentList.add("");
								}
								celContent.add("");
								celContent.add(picMap);
								contentList.set(curCol, celContent);
							}
						}
						// 过滤空行，全部为null或者所有字段值全部为空(字符串空)
						if (!isEmpty(contentList))
						{
							// 调用回调方法
							boolean terminate = handler.parserExcelRowData(this.fileName, sheetName, numSheet, rowNum, row,
									contentList.toArray());
							if (terminate)
							{
								break row;
							}
							contentList.clear();
						}
					}
					
					// Missing rows never reach the cell loop, with or without a picture callback.
					continue;
				}
				Object[] rowValue = null;
				// 获取最大单元格数量
				int column = hRow.getLastCellNum();
				// Pictures past the last cell widen the row: a picture at column 5 makes column at
				// least 6.
				if (excelPics != null)
				{
					for (CheckExcelPic e : excelPics)
					{
						if (rowNum == e.getRow())
						{
							column = column > e.getCol() + 1 ? column : e.getCol() + 1;
						}
					}
				}
				if(maxCol<column)
				{
					maxCol=column;
				}
				// POI reports -1 for a row with no cells, so such a row is skipped unless a
				// picture widened it.
				if (column > 0)
				{
					// 初始化Row数组
					rowValue = new Object[maxCol];
					// 循环所有单元格
					for (int cellNum = 0; cellNum < column; cellNum++)
					{
						Cell hCell = hRow.getCell(cellNum);
						if (hCell == null)
						{
							// 当getCell()函数返回值为null时意味着指定Cell的对象没有创建，值为空，单元格上仍可能有图片
						}
						// column<=cellNum时会返回null
						// CellType 等于CELL_TYPE_NUMERIC
						else if (hCell.getCellType() == Cell.CELL_TYPE_NUMERIC)
						{
							// For .xls cells the date is read first; if the date-format check
							// throws, the cell is treated as a date.
							if (hCell instanceof HSSFCell)
							{
								Date dateValue = hCell.getDateCellValue();
								boolean isDate = false;
								try
								{
									isDate = HSSFDateUtil.isCellDateFormatted(hCell);
								}
								catch (Exception e)
								{
									isDate = true;
								}
								if (isDate)
								{
									rowValue[cellNum] = dateValue;
								}
								else
								{
									// Switching a non-date number to string type makes the string
									// read return text instead of a double.
									hCell.setCellType(Cell.CELL_TYPE_STRING);
									rowValue[cellNum] = hCell.getStringCellValue();
								}
							}
							else
							{
								// Date-formatted values go through formatDate. Other numbers keep
								// up to ten decimals without trailing zeros: 3.50 becomes "3.5",
								// 12.0 becomes "12". If formatting throws, the raw double stays.
								XSSFCell xCell = (XSSFCell) hCell;
								try
								{
									rowValue[cellNum] = xCell.getNumericCellValue();
									// 单元格样式为日期格式时为时间类型，其余数字作为字符处理（保留小数）
									if (DateUtil.isCellDateFormatted(xCell))
									{
										// The double's toString is parsed back into a number
										// inside formatDate.
										rowValue[cellNum] = CheckExcelParser.formatDate(rowValue[cellNum].toString());
									}
									else
									{
										DecimalFormat df = new DecimalFormat("0.##########");
										rowValue[cellNum] = df.format(rowValue[cellNum]);
									}
								}
								catch (Exception e)
								{
									rowValue[cellNum] = xCell.getNumericCellValue();
								}
							}
						}
						else if (hCell.getCellType() == Cell.CELL_TYPE_STRING)
						{
							rowValue[cellNum] = hCell.getStringCellValue();
						}
						else if (hCell.getCellType() == Cell.CELL_TYPE_BOOLEAN)
						{
							rowValue[cellNum] = hCell.getBooleanCellValue();
						}
						else if (hCell.getCellType() == Cell.CELL_TYPE_FORMULA)
						{
							// CellType 等于CELL_TYPE_FORMULA
							// 强制将Cell的值转换成String类型，需再次设置Cell的类型为String类型
							hCell.setCellType(Cell.CELL_TYPE_STRING);
							rowValue[cellNum] = hCell.getStringCellValue();
						}
						// Pictures at this cell turn the value into a two-element list [cell
						// value, picture-name-to-bytes map]. Each matched picture is removed, as
						// in the missing-row branch.
						List<Object> celContent = new ArrayList<Object>();
						if (excelPics != null)
						{
							Map<String, byte[]> picMap = new HashMap<String, byte[]>();
							for (int picNum = 0; picNum < excelPics.size(); picNum++)
							{
								CheckExcelPic p = excelPics.get(picNum);
								if (p.getRow() == rowNum && p.getCol() == cellNum)
								{
									picMap.put(p.getPicName(), p.getPicData());
									excelPics.remove(picNum);
									picNum--;
								}
							}
							if(!picMap.isEmpty())
							{
								celContent.add(rowValue[cellNum]);
								celContent.add(picMap);
								rowValue[cellNum] = celContent;
							}
						}
					}
					// Gaps, whether null cells or the padding up to maxCol, become empty strings
					// before the emptiness check.
					for (int i = 0; i < maxCol; i++)
					{
						if (rowValue[i] == null)
						{
							rowValue[i] = "";
						}
					}
					// 过滤空行，全部为null或者所有字段值全部为空(字符串空)
					if (!isEmptyArry(rowValue))
					{
						// 调用回调方法
						boolean terminate = handler.parserExcelRowData(this.fileName, sheetName, numSheet, rowNum, row,
								rowValue);
						if (terminate)
						{
							maxCol = 0;
							break row;
						}
					}
				}
			}
		}
	}
	/**
	 * 获得图片索引
	 * 
	 * @param cell
	 * @return 图片列表，以Excel的Cell坐标定位
	 */
	@SuppressWarnings("deprecation")
	public static List<CheckExcelPic> getPictureNameOfCell(Sheet sheet, Cell cell)
	{
		// Each picture is placed by the top-left row and column of the anchor for its preferred
		// size. The method returns null, never an empty list, when there is no drawing, no picture
		// or a sheet of another type, and callers test for null.
		if (sheet instanceof HSSFSheet)
		{
			List<CheckExcelPic> picList = new ArrayList<CheckExcelPic>();
			HSSFSheet hSheet = (HSSFSheet) sheet;
			HSSFPatriarch drawing = hSheet.getDrawingPatriarch();
			if (drawing == null)
				return null;
			List<HSSFShape> hShapeList = drawing.getChildren();
			for (int i = 0; i < hShapeList.size(); i++)
			{
				if (hShapeList.get(i) instanceof HSSFPicture)
				{
					HSSFPicture hPicture = (HSSFPicture) hShapeList.get(i);
					HSSFClientAnchor hAnchor = hPicture.getPreferredSize();
					String filename = hPicture.getFileName();
					// The name is the picture's file name plus the MIME subtype: image/png adds
					// ".png".
					String type = hPicture.getPictureData().getMimeType().replace("image/", "");
					byte[] data = hPicture.getPictureData().getData();
					CheckExcelPic excelPic = new CheckExcelPic(hAnchor.getRow1(), hAnchor.getCol1(),
							filename + "." + type, data);
					picList.add(excelPic);
				}
			}
			if (picList != null && !picList.isEmpty())
			{
				return picList;
			}
		}
		else if (sheet instanceof XSSFSheet)
		{
			List<CheckExcelPic> picList = new ArrayList<CheckExcelPic>();
			XSSFSheet xSheet = (XSSFSheet) sheet;
			XSSFDrawing drawing = xSheet.getDrawingPatriarch();
			if (drawing != null)
			{
				List<XSSFShape> xShapeList = drawing.getShapes();
				for (int i = 0; i < xShapeList.size(); i++)
				{
					// 跳过非图片的形状（如文本框）
					if (!(xShapeList.get(i) instanceof XSSFPicture))
					{
						continue;
					}
					XSSFPicture xPicture = (XSSFPicture) xShapeList.get(i);
					XSSFClientAnchor xAnchor = xPicture.getPreferredSize();
					// Pictures in .xlsx files are named after their package part name, and the
					// MIME subtype is appended again after a dot.
					String filename = xPicture.getPictureData().getPackagePart().getPartName().getName();
					String type = xPicture.getPictureData().getMimeType().replace("image/", "");
					byte[] data = xPicture.getPictureData().getData();
					CheckExcelPic excelPic = new CheckExcelPic(xAnchor.getRow1(), xAnchor.getCol1(),
							filename + "." + type, data);
					picList.add(excelPic);
				}
			}
			if (picList != null && !picList.isEmpty())
			{
				return picList;
			}
		}
		return null;
	}
	/**
	 * Converts an Excel serial day number, given as text, into a Date in the default time zone.
	 * The whole part picks the day from the 1900 base, and the fraction gives the time, rounded to
	 * the nearest millisecond. Example: a fraction of 0.5 gives 43,200,000 ms, which is noon.
	 * Non-numeric text throws NumberFormatException.
	 */
	public static Date formatDate(String dateStr)
	{
		double date = Double.valueOf(dateStr);
		int wholeDays = (int) Math.floor(date);
		int millisecondsInDay = (int) ((date - wholeDays) * DAY_MILLISECONDS + 0.5);
		Calendar calendar = new GregorianCalendar();
		CheckExcelParser.setCalendar(calendar, wholeDays, millisecondsInDay, false);
		return calendar.getTime();
	}
	/**
	 * Sets day wholeDays+dayAdjust of January in the start year and relies on GregorianCalendar's
	 * lenient rollover to carry large day and millisecond values into later months and into hours.
	 * Example: serial 61 becomes January 60, which is 1 March 1900. formatDate always passes
	 * false, so the 1904 branch is taken only by other callers.
	 */
	private static void setCalendar(Calendar calendar, int wholeDays, int millisecondsInDay, boolean use1904windowing)
	{
		int startYear = 1900;
		int dayAdjust = -1; // Excel thinks 2/29/1900 is a valid date, which it isn't
		if (use1904windowing)
		{
			startYear = 1904;
			dayAdjust = 1; // 1904 date windowing uses 1/2/1904 as the first day
		}
		else if (wholeDays < 61)
		{
			// Date is prior to 3/1/1900, so adjust because Excel thinks 2/29/1900 exists
			// If Excel date == 2/29/1900, will become 3/1/1900 in Java representation
			dayAdjust = 0;
		}
		calendar.set(startYear, Calendar.JANUARY, wholeDays + dayAdjust, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, millisecondsInDay);
	}

	/**
	 * Manual run that prints the sheet index for every row delivered from a local sample workbook
	 * and never stops early.
	 */
	public static void main(String[] args)
	{
		CheckExcelRowParserHandler handler = new CheckExcelRowParserHandler()
		{
			private static final long serialVersionUID = -2683369794306881283L;
			@Override
			public boolean parserExcelRowData(String filename, String sheetName, int sheet, int curRow, int totalRows,
					Object[] data)
			{
				System.out.println("-->" + sheet);
				return false;
			}
		};
		new CheckExcelParser(
				"C:\\Users\\sampleuser\\Desktop\\zgtemplate.xlsx",
				handler).parseExcel();
	}
	
	/**
	 * 判断list中是否全为空
	 * 
	 * @param list
	 * @return
	 */
	private boolean isEmpty(List<Object> list)
	{
		// Null, zero elements, or every element judged empty by CheckStringUtil.isEmpty; one
		// non-empty element makes the row count as filled, so it is delivered.
		boolean result = false;
		int count = 0;
		if (list == null || list.isEmpty())
		{
			result = true;
		}
		else
		{
			for (Object obj : list)
			{
				if (CheckStringUtil.isEmpty(obj))
				{
					count++;
				}
			}
			if (count == list.size())
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断数组中是否全为空
	 * 
	 * @param list
	 * @return
	 */
	private boolean isEmptyArry(Object[] list)
	{
		// Same counting rule as isEmpty, applied to the row array that is passed to the handler.
		boolean result = false;
		int count = 0;
		if (list == null || list.length <= 0)
		{
			result = true;
		}
		else
		{
			for (Object obj : list)
			{
				if (CheckStringUtil.isEmpty(obj))
				{
					count++;
				}
			}
			if (count == list.length)
			{
				result = true;
			}
		}
		return result;
	}

}
