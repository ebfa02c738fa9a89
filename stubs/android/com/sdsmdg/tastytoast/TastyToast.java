/*
 * Stand-in for the TastyToast library (not served here): a plain toast of the text, without the
 * library's coloured, animated styles. The type (1 success, 3 error)
 * picks the library's style and is not used here.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {

    public static Toast makeText(Context context, String text, int length, int type) {
        Toast toast = Toast.makeText(context, text, length);
        toast.show();
        return toast;
    }
}
