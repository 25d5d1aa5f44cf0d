/*
 * Reads every line of the wrapped stream with the platform default charset, splits each line on
 * commas into a String array, and returns the rows in file order. The stream is closed once
 * reading ends, whether it succeeded or failed, and an I/O failure surfaces as a RuntimeException.
 */
package com.lorverio.ivital.csvmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVFile
{
    InputStream inputStream;

    public CSVFile(InputStream is)
    {
        this.inputStream = is;
    }

    public List<String[]> read()
    {
        List<String[]> resultList = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.inputStream));
        try
        {
            String csvLine;
            while ((csvLine = reader.readLine()) != null)
            {
                // String.split drops trailing empty fields, so "a,,b" gives three cells but
                // "a,b,," gives only two.
                String[] row = csvLine.split(",");
                resultList.add(row);
            }
        }
        catch (IOException ex)
        {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return resultList;
    }
}
