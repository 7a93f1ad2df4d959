/*
 * A preference category header that reserves no icon space and draws its title bold in the
 * setting_category_text_color colour. All four constructors chain down to the four-argument one,
 * so every way of creating it turns off the icon gap. The title styling is applied in
 * onBindViewHolder, after the base bind has filled in the title.
 */
package company.brother.reversevideo.features.setting.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import company.brother.reversevideo.R;

public class SettingPreferenceCategory extends PreferenceCategory {
    private static final String TAG = "Brother.Company." + SettingPreferenceCategory.class.getSimpleName();

    public SettingPreferenceCategory(Context context) {
        this(context, null);
    }

    public SettingPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SettingPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setIconSpaceReserved(false);

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The title view comes from the base layout, and the cast assumes it is a TextView.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);

        // From API 23, the platform medium text appearance sets the size, and Context.getColor can
        // be used directly. Older versions use ContextCompat for the colour and a fixed 18sp size.
        // The colour is set after setTextAppearance so the appearance does not replace it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView.setTextAppearance(android.R.style.TextAppearance_Medium);
            titleView.setTextColor(getContext().getColor(R.color.setting_category_text_color));
        } else {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.setting_category_text_color));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        }
        // Keeps the current typeface family and only adds bold, on both branches.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
    }
}
