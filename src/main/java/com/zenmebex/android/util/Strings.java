/*
 * Static helpers for reading, joining and formatting strings, plus two instance methods that turn
 * pipe-delimited credit and comment data into colored spannable text. The builders split their
 * input on runs of "|" characters, color each piece through a ColorMap, and use
 * DefinedLineHeightSpan, directly or via appendLine, to add extra space below lines. Because
 * buildCreditTypes and buildSpannableComments are not static, callers need a Strings instance for
 * them, while the remaining helpers are static and share no state.
 */
package com.zenmebex.android.util;

import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;

import com.zenmebex.android.data.configuration.ColorMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class Strings {

    public static boolean isEmptyOrWhitespace(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * Decodes the stream as UTF-8 in chunks of 64K chars and concatenates them; the caller keeps
     * ownership of the stream, since nothing here closes it.
     */
    public static String fromStream(InputStream in) throws IOException {
        int bufferSize = 1024 * 64;

        char[] buffer = new char[bufferSize];
        StringBuilder out = new StringBuilder();
        Reader reader = new InputStreamReader(in, "UTF-8");
        // The loop ends when read returns -1 at end of stream; a return of 0 would also end it.
        for (int numRead; (numRead = reader.read(buffer, 0, buffer.length)) > 0; ) {
            out.append(buffer, 0, numRead);
        }
        return out.toString();
    }

    public static InputStream asStream(String string) {
        // Encodes with the platform default charset, which on Android is UTF-8, matching what
        // fromStream decodes.
        return new ByteArrayInputStream(string.getBytes());
    }

    /**
     * Null and empty entries are skipped, and the separator goes only between kept entries, so
     * join(", ", "a", "", null, "b") gives "a, b" and all-empty input gives "".
     */
    public static String join(CharSequence separator, CharSequence... strings) {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (CharSequence string : strings) {
            if (!TextUtils.isEmpty(string)) {
                if (first) {
                    first = false;
                } else {
                    joined.append(separator);
                }
                joined.append(string);
            }
        }
        return joined.toString();
    }

    /**
     * The plural is formed by appending "s", so pluralize(2, " day") gives " days".
     */
    public static String pluralize(int count, String singular) {
        return pluralize(count, singular, singular + "s");
    }

    public static String pluralize(int count, String singular, String plural) {
        // Only exactly 1 takes the singular; 0 and negative counts take the plural.
        return count == 1 ? singular : plural;
    }

    /**
     * Argument order does not matter because the later date is swapped into d1. For a gap of 90061
     * seconds, 1501 minutes split into 1 minute and 25 hours, which split into 1 hour and 1 day,
     * giving "1 day 1 hour 1 minute".
     */
    public static String timeDifference(Date d1, Date d2) {

        if (d1.before(d2)) {
            Date tmp = d1;
            d1 = d2;
            d2 = tmp;
        }

        List<String> elements = new ArrayList<>();
        // Integer division drops leftover milliseconds and seconds, so a gap under one minute
        // yields an empty string.
        long timeSeconds = (d1.getTime() - d2.getTime()) / 1000;
        long time = timeSeconds / 60;
        long minutesResult = time % 60;
        time = time / 60;
        long hoursResult = time % 24;
        long daysResult = time / 24;

        if (daysResult > 0) {
            elements.add(daysResult + pluralize((int) daysResult, " day"));
        }
        if (hoursResult > 0) {
            elements.add(hoursResult + pluralize((int) hoursResult, " hour"));
        }
        if (minutesResult > 0) {
            elements.add(minutesResult + pluralize((int) minutesResult, " minute"));
        }

        // Zero components are left out, so a gap of exactly two days gives "2 days" with no hours
        // or minutes.
        return TextUtils.join(" ", elements);
    }

    /**
     * Starts from the difference in calendar years and subtracts one when this year's birthday has
     * not yet been reached, judged against the current device time.
     */
    public static String age(Date birthday) {
        Calendar today = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(birthday);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Born 15 March 2000 and checked on 10 March 2024, the birthday's day of year is 5 days
        // later than today's, so 24 drops to 23; the else branch covers the same month when the
        // day of month is later.
        if ((dob.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3) || (dob.get(Calendar.MONTH)
                > today.get(Calendar.MONTH))) {
            age--;
        } else if ((dob.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                && (dob.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }

        // Yields for example "23 years", or "1 year" when age is 1.
        return age + pluralize(age, " year");
    }

    public static String capitalize(String str) {
        // Delimiters are returned as tokens, so separators are kept in the output; each token gets
        // an upper-case first character and lower-case rest, turning "hello_WORLD foo" into
        // "Hello_World Foo". Empty input gives "".
        StringTokenizer s = new StringTokenizer(str, " _\t\r\n", true);
        StringBuilder sb = new StringBuilder(str.length());

        while (s.hasMoreTokens()) {
            String token = s.nextToken();
            sb.append(token.substring(0, 1).toUpperCase());
            sb.append(token.substring(1).toLowerCase());
        }

        return sb.toString();
    }

    /**
     * The span covers only the text just appended, and being exclusive at both ends it does not
     * grow over text appended later.
     */
    public static void appendLine(Editable container, String text, int height) {
        int start, end;
        start = container.length();
        container.append(text);
        end = container.length();

        DefinedLineHeightSpan lhs = new DefinedLineHeightSpan(height);
        container.setSpan(lhs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Makes every line the span touches taller by a fixed number of pixels, added below the
     * baseline; the ascent is left unchanged.
     */
    public static class DefinedLineHeightSpan implements LineHeightSpan {

        private final int height;

        public DefinedLineHeightSpan(int definedHeight) {
            this.height = definedHeight;
        }

        @Override
        public void chooseHeight(
                CharSequence text,
                int start,
                int end,
                int spanstartv,
                int lineHeight,
                Paint.FontMetricsInt fm) {
            // Layout calls chooseHeight per line and reads back the metrics object, so the extra
            // height is applied by changing it in place.
            fm.bottom += height;
            fm.descent += height;
        }

    }

    /**
     * Expects entries separated by "||", each "name|role"; "Ann|Host||Bo|Guest" becomes "Ann Host"
     * and "Bo Guest" on two lines, names in the secondary color and roles in the tertiary. Every
     * entry must contain a "|" or the index 1 lookup throws.
     */
    public SpannableString buildCreditTypes(String string, ColorMap colorMap) {
        String[] creditsSplit = string.split("\\|\\|");

        SpannableStringBuilder outerSpannable = new SpannableStringBuilder();

        for (int index = 0; index < creditsSplit.length; index++) {
            final String[] creditNameRole = creditsSplit[index].split("\\|");

            final SpannableStringBuilder innerSpannable = new SpannableStringBuilder();
            if (index > 0) {
                // The newline goes before every entry but the first, so there is no trailing
                // newline, and it gets 12 pixels of extra height.
                appendLine(outerSpannable, "\n", 12);
            }
            final Spannable creditName = new SpannableString(creditNameRole[0] + " ");
            creditName.setSpan(
                    new ForegroundColorSpan(
                            colorMap.getColor(
                                    ColorMap.TextColor.SECONDARY.colorName
                            )
                    ), 0, creditName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            innerSpannable.append(creditName);

            final SpannableString creditRole = new SpannableString(creditNameRole[1]);
            creditRole.setSpan(
                    new ForegroundColorSpan(
                            colorMap.getColor(
                                    ColorMap.TextColor.TERTIARY.colorName
                            )
                    ), 0, creditRole.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            innerSpannable.append(creditRole);

            outerSpannable.append(SpannableString.valueOf(innerSpannable));
        }

        return SpannableString.valueOf(outerSpannable);

    }

    /**
     * Comments are separated by "|||", and within each, "||" divides a header from the body, with
     * the header's second "|" field used as the name. With "x|Ann||Hi|||y|Bo||Yo" and a count of
     * 5, the result is "Ann Hi", "Bo Yo" and "3 more comments" separated by blank lines.
     */
    public SpannableString buildSpannableComments(
            String comments,
            Integer commentCount,
            ColorMap colorMap
    ) {
        // Splitting on the triple separator first keeps it from being broken apart by the "||"
        // split done per comment.
        String[] commentsSplit = comments.split("\\|\\|\\|");


        SpannableStringBuilder outerSpannable = new SpannableStringBuilder();


        for (int index = 0; index < commentsSplit.length; index++) {
            String[] commentVals = commentsSplit[index].split("\\|\\|");
            SpannableStringBuilder innerSpannable = new SpannableStringBuilder();

            if (index > 0) {
                // The blank line is added for every entry after the first, whether or not that
                // entry is rendered below.
                outerSpannable.append(new SpannableString("\n\n"));
            }

            // Only entries that have a body after "||" are rendered; others add no text.
            if (commentVals.length > 1 && commentVals[0] != null && commentVals[1] != null) {
                String[] nameSplit = commentVals[0].split("\\|");

                SpannableString name = new SpannableString("");
                // A header with no "|" leaves the name empty, so only the body is shown.
                if (nameSplit.length > 1) {
                    name = new SpannableString(nameSplit[1] + " ");
                }

                SpannableString body = new SpannableString(commentVals[1]);

                name.setSpan(
                        new ForegroundColorSpan(
                                colorMap.getColor(
                                        ColorMap.TextColor.TERTIARY.colorName
                                )
                        ),
                        0,
                        name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                body.setSpan(
                        new ForegroundColorSpan(
                                colorMap.getColor(
                                        ColorMap.TextColor.PRIMARY.colorName
                                )
                        ),
                        0,
                        body.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                innerSpannable.append(name);
                innerSpannable.append(body);

                outerSpannable.append(innerSpannable);
            }
        }

        // The remainder counts all split entries, rendered or not; with a count of 3 and two
        // entries, "1 more comment" uses the singular.
        if (commentCount > commentsSplit.length) {
            int remainingCount = commentCount - commentsSplit.length;
            String countText = null;
            if (remainingCount > 1) {
                countText = "\n\n" + String.valueOf(remainingCount) + " more comments";
            } else {
                countText = "\n\n" + String.valueOf(remainingCount) + " more comment";

            }

            final SpannableString countSpannable = new SpannableString(countText);
            countSpannable.setSpan(
                    new ForegroundColorSpan(
                            colorMap.getColor(
                                    ColorMap.TextColor.TERTIARY.colorName
                            )
                    ),
                    0,
                    countText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            outerSpannable.append(countSpannable);

        }

        // One span over the whole text adds 4 pixels below every line, including those inside the
        // count note.
        outerSpannable.setSpan(new DefinedLineHeightSpan(4), 0, outerSpannable.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        return SpannableString.valueOf(outerSpannable);

    }



}
