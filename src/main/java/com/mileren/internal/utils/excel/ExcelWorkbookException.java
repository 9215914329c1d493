/*
 * Unchecked exception that ExcelWorkbook throws to wrap failures while opening, backing up or
 * writing its file, so callers need not handle checked exceptions.
 */
package com.mileren.internal.utils.excel;

public class ExcelWorkbookException
    extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ExcelWorkbookException()
    {
        super();
    }

    public ExcelWorkbookException( String message )
    {
        super(message);
    }

    public ExcelWorkbookException( String message, Throwable cause )
    {
        super(message, cause);
    }

    public ExcelWorkbookException( Throwable cause )
    {
        super(cause);
    }

}
