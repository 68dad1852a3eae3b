/*
 * Writes recorded readings to a bluetoothmultimeter folder under external storage, either as an
 * .xls sheet through jxl or as a tab-separated UTF-8 text file, and saves a bitmap as PNG. Files
 * are named after the time string passed in. Both table formats come from getRows, whose first row
 * holds the value, type and time heading strings. Failures are caught and turned into a null
 * return.
 */
package zalvotia.net.cn.iMultimeter.utils;

import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeterLibrary.entity.BleData;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Each returns the written file's path, or null when the write failed.
 */
public class ExportExcel {

    private static File getFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "bluetoothmultimeter");
        // If the folder cannot be made, opening the file in the caller throws and that caller
        // returns null.
        dir.mkdirs();
        return new File(dir, name);
    }

    private static String[][] getRows(List<BleData> datas, Context context) {
        // One extra row holds the headings, so an empty list still produces a file with only the
        // heading row.
        String[][] rows = new String[datas.size() + 1][];
        rows[0] = new String[]{context.getString(R.string.value), context.getString(R.string.type), context.getString(R.string.time)};
        for (int i = 0; i < datas.size(); i++) {
            rows[i + 1] = new String[]{datas.get(i).getValue(), datas.get(i).getType(), datas.get(i).getTime()};
        }
        return rows;
    }

    public static String saveExcel(List<BleData> datas, Context context, String time) {
        // Passing the same time string again reuses the same file name.
        File file = getFile(time + ".xls");
        String[][] rows = getRows(datas, context);
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(context.getString(R.string.app_name), 0);
            // jxl's Label takes column before row; every row from getRows has exactly three
            // entries.
            for (int row = 0; row < rows.length; row++) {
                for (int column = 0; column < 3; column++) {
                    sheet.addCell(new Label(column, row, rows[row][column]));
                }
            }
            // write must come before close for the cells to reach the file.
            workbook.write();
            workbook.close();
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String saveText(List<BleData> datas, Context context, String time) {
        File file = getFile(time + ".txt");
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            for (String[] row : getRows(datas, context)) {
                writer.println(row[0] + "\t" + row[1] + "\t" + row[2]);
            }
            // PrintWriter does not throw on write errors, so checkError is what turns a failed
            // write into null.
            return writer.checkError() ? null : file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    public static String saveGraph(String time, Context context, Bitmap bitmap) {
        File file = getFile(time + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be encoded; PNG is lossless, so the
            // quality of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
