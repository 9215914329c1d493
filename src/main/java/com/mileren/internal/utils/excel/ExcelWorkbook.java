/*
 * Builds an .xls spreadsheet in memory with Apache POI and writes it to a fixed file name. The
 * constructor either loads the existing file's workbook, after copying the file to a .bak.xls
 * backup, or starts an empty one. It then truncates the file on disk, so the file holds the
 * workbook again only once close() writes it back. Rows are appended through createRow or
 * createTitleRow, which create the named sheet on demand and convert each value to a cell type.
 * Any failure in the constructor or close() is thrown as ExcelWorkbookException.
 */
package com.mileren.internal.utils.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelWorkbook {

    protected final HSSFWorkbook wb;
    /**
     * Lazily created style shared by every Date cell, so date cells do not each add a new style to
     * the workbook.
     */
    private HSSFCellStyle dateCellStyle;
    final String xlsFileName;
    /**
     * True only when the file existed with non-zero length at construction time.
     */
    final boolean alreadyExists;
    
    public ExcelWorkbook( String xlsFileName )
    {
        if ( !xlsFileName.endsWith( ".xls" )  )
        {
            throw new IllegalArgumentException( "Excel file name must end with .xls" );
        }
            
        this.xlsFileName = xlsFileName;
        
        boolean fileAlreadyExists = false;
        try
        {
            File file = new File( xlsFileName );
            // an empty file is recreated and treated as a new workbook
            fileAlreadyExists = file.exists();
            // A missing file also has length 0, so this branch covers both missing and empty
            // files: the file is created fresh and the workbook is treated as new.
            if (file.length() == 0)
            {
                file.delete();
                file.createNewFile();
                fileAlreadyExists = false;
            }
            
            if (fileAlreadyExists)
            {
                // The backup is taken before the file is truncated below, so the earlier content
                // stays on disk even if close() is never reached.
                createBackupOf( file );
                
                POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream( file ));                
                wb = new HSSFWorkbook(fs);
            }
            else 
            {
                wb = new HSSFWorkbook();
            }
            
            // Opening and closing an output stream truncates the file to zero bytes, and fails
            // here, inside the wrapping catch, if the path cannot be written.
            FileOutputStream fileOut = new FileOutputStream( xlsFileName );        
            fileOut.close();
        }
        catch (Exception e)
        {
            throw new ExcelWorkbookException( e );
        }
        finally 
        {
            // Assigned in finally so the final field is set on every path; on failure the wrapped
            // exception still propagates.
            this.alreadyExists = fileAlreadyExists;
        }
        
    }

    private static void createBackupOf( File inputFile )
        throws Exception
    {
        String backupFileName = inputFile.getPath();
        // Only a trailing .xls is replaced, so "data/report.xls" becomes "data/report.bak.xls"; an
        // existing backup of that name is overwritten.
        backupFileName = backupFileName.replaceFirst( "\\.xls$", ".bak.xls" );
        File outputFile = new File( backupFileName );
        FileInputStream fis  = new FileInputStream(inputFile);
        FileOutputStream fos = new FileOutputStream(outputFile);
        try 
        {
            // Copies byte for byte in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024];
            int i = 0;
            while((i=fis.read(buf))!=-1) {
              fos.write(buf, 0, i);
            }
        } 
        finally 
        {
            if (fis != null) fis.close();
            if (fos != null) fos.close();
        }
    }
    
    public void close()
    {
        try
        {
            FileOutputStream fileOut = new FileOutputStream( xlsFileName );
            // Writes the whole in-memory workbook, replacing the file's content; a second call
            // rewrites the same data plus any rows added since.
            wb.write(fileOut);
            fileOut.close();
        }
        catch (Exception e)
        {
            throw new ExcelWorkbookException( e );
        }
    }

    public boolean alreadyExists()
    {
        return alreadyExists;
    }
    
    public void createSheet( String sheetName )
    {
        // An existing sheet is kept, so repeated calls with the same name do nothing.
        if (!containsSheet (sheetName))
        {
            wb.createSheet( sheetName );
        }
    }

    public boolean containsSheet( String sheetName )
    {
        HSSFSheet sheet = wb.getSheet( sheetName );
        if (sheet == null)
        {
            return false;
        }
        return true;
    }
    
    public void createTitleRow( String sheetName, Object... objects )
    {
        // A new bold font and style are created on every call, so each title row adds one more
        // style to the workbook.
        HSSFFont font = wb.createFont();
        font.setBold( true );
        HSSFCellStyle style = wb.createCellStyle();
        style.setFont( font );
        
        createRowUtil( sheetName, style, objects );
    }
    
    
    public void createRow( String sheetName, Object... objects )
    {
        createRowUtil( sheetName, null, objects );
    }

    
    private void createRowUtil( String sheetName, HSSFCellStyle style, Object... objects )
    {
        createSheet( sheetName );
        
        HSSFSheet sheet = wb.getSheet( sheetName );
        // Each call appends one row after the sheet's current last row.
        int lastRowNum = sheet.getLastRowNum() + 1;
        
        HSSFRow row = sheet.createRow( lastRowNum );        
        for (int i = 0; i < objects.length; i++)
        {
            // Each value goes into the column matching its argument position; the index is cast to
            // short.
            HSSFCell cell = row.createCell( (short) i );
            
            setCellValue( cell, objects[i] );
          
            if (style != null)
            {
                cell.setCellStyle( style );
            }
        }
    }        
    

    @SuppressWarnings("deprecation")
	private void setCellValue( HSSFCell cell, Object value )
    {
        // A null value leaves the already created cell blank.
        if (value == null)
        {
            return;
        }
        
        if (value instanceof Double)
        {
            cell.setCellValue( ((Double)value).doubleValue() );
        }
        else if (value instanceof Integer)
        {
            // Integer and Long values are stored as numeric doubles, so a Long beyond 2^53 loses
            // precision.
            cell.setCellValue( ((Integer)value).doubleValue() );
        }
        else if (value instanceof Long)
        {
            cell.setCellValue( ((Long)value).doubleValue() );
        }
        else if (value instanceof String)
        {
            cell.setCellValue( new HSSFRichTextString((String)value) );
        }
        else if (value instanceof Boolean)
        {
            cell.setCellValue( ((Boolean)value).booleanValue() );
        }
        else if (value instanceof Date)
        {
            // All date cells share one style, and the title style applied afterward replaces
            // this date format.
            if (dateCellStyle == null)
            {
                dateCellStyle = wb.createCellStyle();
                dateCellStyle.setDataFormat( HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm") );
            }
            cell.setCellValue( (Date)value );
            cell.setCellStyle( dateCellStyle );
        }
        else if (value instanceof Calendar)
        {
            // Unlike Date, a Calendar value gets no date format style here.
            cell.setCellValue( (Calendar)value );
        }
        else
        {
            // Any other type is written as its toString text.
            cell.setCellValue( new HSSFRichTextString( value.toString() ) );
        }
    }
}
