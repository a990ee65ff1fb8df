/*
 * Shows a text label and a drop-down Spinner side by side in one horizontal row. The label text is
 * also used as the spinner's dropdown prompt. Entries can come from the spinnerEntries XML
 * attribute; if it is absent, the caller supplies an adapter through setAdapter. Selections on the
 * inner spinner are forwarded to at most one ItemSelectedListener, which receives this wrapper and
 * the position.
 */
package com.zendevel.screenrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.zendevel.widget.CustomTextView;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * A Spinner with having a view to display a label value
 */
public class NamedSpinner extends LinearLayout {

    private CustomTextView label;
    private Spinner spinner;
    /**
     * Null until setOnItemSelectedListener is called. While it is null, selections are silently
     * dropped.
     */
    private ItemSelectedListener itemSelectedListener;

    public NamedSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NamedSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The label is built from the same AttributeSet, so CustomTextView also reads this layout's
     * attributes. The children are created before the styled attributes are read because setName
     * needs both of them to exist.
     */
    public NamedSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(HORIZONTAL);
        label = new CustomTextView(context, attrs);
        spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The inner AdapterView is not exposed to listeners; only the position is
                // forwarded, and the listener receives this wrapper.
                dispatchItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Attributes are resolved against the default style attribute and resource, and must be
        // recycled once reading is finished.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NamedSpinner, defStyleAttr, defStyleRes);
        // Without entries no adapter is set, and the caller must call setAdapter.
        final CharSequence[] entries = a.getTextArray(R.styleable.NamedSpinner_spinnerEntries);
        if (entries != null) {
            // The closed spinner uses the app's own item layout, while the open list uses the
            // platform dropdown layout.
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
                    context, R.layout.my_custom_simple_spinner_item, entries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
        a.getResourceId(R.styleable.NamedSpinner_spinnerTextAppearance, android.R.style.TextAppearance_DeviceDefault_Medium);
        // When spinnerName is absent, getText returns null, and setName turns that into empty
        // text.
        setName(a.getText(R.styleable.NamedSpinner_spinnerName));

        LayoutParams firstParams = generateDefaultLayoutParams();
        // Converts 16dp into whole pixels for the gap after the label. For example, at density 2.0
        // this is 32px.
        firstParams.setMarginEnd(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics())));
        // addViewInLayout with true skips a layout request during construction. Index -1 appends,
        // so the label comes first and the spinner second.
        addViewInLayout(label, -1, firstParams, true);

        LayoutParams secondParams = generateDefaultLayoutParams();
        addViewInLayout(spinner, -1, secondParams, true);

        a.recycle();
    }

    public void setName(CharSequence name) {
        // Null becomes empty text, so the label and the prompt are both cleared instead of
        // receiving null.
        if (name == null) name = "";
        label.setText(name);
        spinner.setPrompt(name);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public SpinnerAdapter getAdapter() {
        return spinner.getAdapter();
    }

    /**
     * The unchecked cast lets the caller choose T. A mismatched type fails with ClassCastException
     * at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getSelectedItem() {
        return (T) spinner.getSelectedItem();
    }

    public void setSelectedPosition(int position) {
        // false turns off the selection animation. The inner spinner can still report the change
        // through onItemSelected.
        spinner.setSelection(position, false);
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setOnItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    private void dispatchItemSelected(int position) {
        // Copied into a local so that the null check and the call both use the same listener.
        final ItemSelectedListener listener = this.itemSelectedListener;
        if (listener != null) {
            listener.onItemSelected(this, position);
        }
    }

    public interface ItemSelectedListener {
        void onItemSelected(NamedSpinner spinner, int position);
    }
}
