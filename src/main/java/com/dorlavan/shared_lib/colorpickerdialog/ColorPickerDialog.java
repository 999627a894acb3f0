/*
 * Shows a color chooser made of a picker view, a preview panel and a strip of recently used colors
 * kept in SharedPreferences. Construction inflates the layout, collects the strip's children as
 * panels, fills them from keys save_color_0 onward and wires the click listeners. Picker changes
 * update the preview, and tapping a saved panel copies its color into both preview and picker. OK
 * reports the preview color to the listener, puts that color first in the stored list and closes
 * the dialog. The preview color survives saving and restoring instance state.
 */
package com.dorlavan.shared_lib.colorpickerdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorlavan.shared_lib.R;

import java.util.ArrayList;

/**
 * A dialog to pick a color.
 */
public class ColorPickerDialog extends Dialog implements ColorPickerView.OnColorChangedListener, View.OnClickListener {

    private final String preferencesName = "preference_color_picker_saved_colors";

    private ColorPickerView colorPickerView;
    private ColorPickerPanelView newColorPanel;
    private OnColorPickedListener listener;

    /**
     * The list index matches the strip's child order, so panel i reads and writes key
     * "save_color_" plus i.
     */
    private ArrayList<ColorPickerPanelView> savedColorPanels;

    public ColorPickerDialog(Context context,  int color) {
        super(context);
        savedColorPanels = new ArrayList<>();
        getWindow().setFormat(PixelFormat.RGBA_8888);
        initViews(color);
    }

    private void initViews(int color){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_color_picker, null);
        setContentView(view);
        this.setTitle(R.string.select_color);
        colorPickerView = (ColorPickerView) view.findViewById(R.id.color_picker_view);
        newColorPanel = (ColorPickerPanelView) view.findViewById(R.id.new_color_panel);

        LinearLayout stripLayout = (LinearLayout) view.findViewById(R.id.layout_saved_colors);

        for (int i = 0; i < stripLayout.getChildCount(); i++) {
            // Every child of the strip must be a ColorPickerPanelView, or this cast throws.
            savedColorPanels.add(((ColorPickerPanelView)stripLayout.getChildAt(i)));
        }

        // Has to run after the panels are collected, since it loops over savedColorPanels.
        loadSavedColors();

        Button okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        for (ColorPickerPanelView savedColor : savedColorPanels){
            savedColor.setOnClickListener(this);
        }

        colorPickerView.setOnColorChangedListener(this);
        // Runs after the listener is attached, so any change the picker reports reaches the
        // preview panel.
        colorPickerView.setColor(color, true);
    }

    @Override
    public void onColorChanged(int color) {
        newColorPanel.setColor(color);
    }

    public void setAlphaSliderVisible(boolean visible) {
        colorPickerView.setAlphaSliderVisible(visible);
    }

    /**
     * Set a OnColorPickedListener to get notified when the color
     * setting is done
     * @param listener
     */
    public void setColorListener(OnColorPickedListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_ok) {
            if (listener != null) {
                listener.onColorPicked(newColorPanel.getColor());
                // Colors are saved only when a listener is set; the panels on screen aren't
                // updated, and stored values are read back only when a dialog is built.
                saveColors();
            }

            dismiss();
        }

        if(view instanceof ColorPickerPanelView){
            // A tap on the preview panel itself is ignored.
            if(view.getId() != R.id.new_color_panel){
                ColorPickerPanelView colorPanelView = (ColorPickerPanelView)view;
                newColorPanel.setColor(colorPanelView.getColor());
                colorPickerView.setColor(colorPanelView.getColor(), true);
            }
        }
    }

    private void loadSavedColors(){
        SharedPreferences preferences = getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        for (int i = 0; i < savedColorPanels.size(); i++){
            // Slots never saved show 0.
            savedColorPanels.get(i).setColor(preferences.getInt("save_color_" + i, 0));
        }
    }

    // Shifts the saved colors one slot along and stores the new color first; stops if the new color is already saved.
    private void saveColors(){
        SharedPreferences preferences = getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        // With panels A, B, C and new color N, this writes key 1 as A and key 2 as B, then key 0
        // as N, and C drops out. If N equals A or B, the method returns before committing and
        // nothing changes. The last slot isn't compared, since its color is dropped anyway. With
        // one panel the loop is skipped and only key 0 is written.
        for (int i = 1; i < savedColorPanels.size(); i++) {

            if(savedColorPanels.get(i-1).getColor() == newColorPanel.getColor()) return;

            editor.putInt("save_color_" + i, savedColorPanels.get(i-1).getColor());
        }

        editor.putInt("save_color_" + 0, newColorPanel.getColor());

        // commit writes synchronously.
        editor.commit();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("new_color", this.newColorPanel.getColor());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// If the key is missing, getInt gives 0.
		this.colorPickerView.setColor(savedInstanceState.getInt("new_color"), true);
    }



    /**
     * Called only when OK is pressed, with the preview panel's color.
     */
    public interface OnColorPickedListener {
        /**
         * Called when a color has been picked
         * @param color the picked color
         */
        void onColorPicked(int color);
    }
}
