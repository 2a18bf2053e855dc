package com.mivonia.professionalFrench.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags of the FAQ texts (ul, li) where Html.fromHtml leaves them to a TagHandler
 * (before Android 7.0): each item starts on a new line with a bullet, and the list ends with a
 * line break. Other unknown tags are dropped, keeping their text.
 */
public class MyTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                newLine(output);
                output.append("\u2022 ");
            }
        } else if (tag.equalsIgnoreCase("ul")) {
            newLine(output);
        }
    }

    private void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
