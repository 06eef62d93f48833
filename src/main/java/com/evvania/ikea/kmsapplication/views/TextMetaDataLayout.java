/*
 * Builds one label and value row for metadata, highlighting occurrences of searchText in the value
 * using the app color. A List value is joined with newlines, a String is used as is, and any other
 * object, including null, shows as an empty value.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.utils.Utils;

import java.util.List;

public class TextMetaDataLayout extends LinearLayout {

    public TextMetaDataLayout(Context context, String label, Object text, String searchText) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_meta_data_layout, this, true);
        TextView labelTextView = findViewById(R.id.label_text_view);
        HighlightedTextView textTextView = findViewById(R.id.text_text_view);

        String textString = "";

        StringBuilder formattedString = new StringBuilder();
        // Elements are cast to String without a check while iterating, so the list must hold only
        // strings.
        if (text instanceof List) {
            List<String> textList = (List<String>) text;

            for (String s : textList) {
                formattedString.append(s);
                formattedString.append("\n");
            }
            // Delete the last new line separator
            if (formattedString.length() > 0)
                formattedString.deleteCharAt(formattedString.length() - 1);
            // For ["a", "b"], the builder holds "a\nb\n" before the trim and "a\nb" after it; an
            // empty list yields "".
            textString = formattedString.toString();
        } else if (text instanceof String) {
            textString = (String) text;
        }

        labelTextView.setText(label);
        textTextView.setText(textString, searchText, Utils.getAppColor(context));
    }
}
