/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur and returns a new ARGB_8888 bitmap.
 * blurRenderScript first copies the input into ARGB_8888 through RGB565toARGB888, because the
 * script is created for 4-byte U8_4 pixels. It then blurs from an input allocation into an output
 * allocation and copies the result back.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/*
* Blurs bitmaps with RenderScript.
* */

public class ImageUtils {

    /**
     * The radius goes straight to setRadius, which accepts values above 0 up to 25. If the
     * conversion throws, the original bitmap is blurred as it is.
     */
    public static Bitmap blurRenderScript(Context context,Bitmap smallBitmap, int radius) {

        try {
            smallBitmap = RGB565toARGB888(smallBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bitmap = Bitmap.createBitmap(
                smallBitmap.getWidth(), smallBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation output = Allocation.createFromBitmap(rs, bitmap);

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);

        output.copyTo(bitmap);
        rs.destroy();

        return bitmap;

    }

    private static Bitmap RGB565toARGB888(Bitmap img) throws Exception
    {
        // Copies every pixel as a packed int into a new ARGB_8888 bitmap of the same size; a 100
        // by 50 bitmap needs a buffer of 5000 ints.
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        //Get pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

}
