/*
 * String helpers: a whitespace test, and a way to append a colored, clickable piece of text to a
 * TextView.
 */
package com.gz.lib;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class StringUtils {

    /**
     * null 或只含空白字符
     */
    public static boolean isSpace(String s) {
        if (s == null) {
            return true;
        }
        // Returns at the first non-whitespace character; a string of length zero never enters the
        // loop, so it counts as space.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 在 textView 末尾追加一段带颜色、可点击的文字
     */
    public static void changeText(TextView textView, String text, final int color, final View.OnClickListener listener) {
        SpannableString span = new SpannableString(text);
        // The span covers the whole appended text. Taps reach the listener only if the TextView's
        // movement method dispatches span clicks, and this method does not set one up.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link style: the text is drawn in the given color and has no
                // underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(span);
    }
}
