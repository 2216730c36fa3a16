/*
 * Shows modal choice dialogs and reports the user's pick through small callback interfaces. Each
 * option dialog uses a single-choice list whose item index maps to one callback, and the dialog is
 * dismissed after the tap whether or not a listener was given. The history-location dialog lists
 * addresses from Utils.getHistoryLocations. A tap on a row notifies the listener and also stores
 * the chosen location in the location service.
 */
package com.weldania.fi.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.HistoryLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * UIUtils
 * 
 * @see <p>This class define some useful methods for manipulating ui.</p>
 */
public class UIUtils {
    public interface YesOrNoListener {
        public void onYes();
        
        public void onNo();
    }
    
    /**
     * The items are "1" to "5", with the first pre-checked. The caller's listener receives the
     * item index, so tapping "4" delivers which = 3. Nothing here dismisses the dialog, so that
     * listener has to do it.
     */
    public static void showRatingServceDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
        .setTitle(ResourceUtils.getString(R.string.rating_service))
        .setSingleChoiceItems(new String[] {"1", "2", "3", "4", "5"}, 0, listener)
        .show();
    }
    
    /**
     * title is a string resource id. Item 0 means yes and item 1 means no; the pre-checked item
     * calls nothing until it is tapped.
     */
    public static void showYesOrNoDialog(Context context, final YesOrNoListener listener, int title) {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the index of the chosen item
                    switch (which) {
                    case 0:
                        listener.onYes();
                        break;
                    case 1:
                        listener.onNo();
                        break;
                    default:
                        break;
                    }
                }
                // Cancelling with the back key never reaches this method, so in that case neither
                // onYes nor onNo is called.
                dialog.dismiss();
            }
        };
        new AlertDialog.Builder(context)
        .setTitle(title)
        .setSingleChoiceItems(new String[]{ResourceUtils.getString(R.string.yes), ResourceUtils.getString(R.string.no)}, 0, dialogListener)
        .show();
    }
    
    public static interface PublishDialogListener {
        public void onYes();
        
        public void onNo();
        
        public void onCancel();
    }
    
    /**
     * The items yes, no and cancel map to indices 0, 1 and 2. onCancel fires only when the third
     * item is tapped, not when the dialog is dismissed some other way.
     */
    public static void showPublishDialog(Context context, final PublishDialogListener listener) {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    switch (which) {
                    case 0:
                        listener.onYes();
                        break;
                    case 1:
                        listener.onNo();
                        break;
                    case 2:
                        listener.onCancel();
                        break;
                    default:
                        break;
                    }
                }
                dialog.dismiss();
            }
        };
        new AlertDialog.Builder(context).setTitle(R.string.publish_dialog_title)
        .setSingleChoiceItems(new String[]{ResourceUtils.getString(R.string.yes), ResourceUtils.getString(R.string.no), ResourceUtils.getString(R.string.cancel)}, 0, dialogListener)
        .show();
    }
    
    public static interface ChangeProfileDialogListener {
        public void onFromCamera();
        public void onFromAlbum();
        public void onCancel();
    }
    
    /**
     * Camera is index 0, album is 1 and cancel is 2. Closing the dialog without tapping an item
     * calls none of them.
     */
    public static void showChangeProfileDialog(Context context, final ChangeProfileDialogListener listener) {
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    switch (which) {
                    case 0:
                        listener.onFromCamera();
                        break;
                    case 1:
                        listener.onFromAlbum();
                        break;
                    case 2:
                        listener.onCancel();
                        break;
                    default:
                        break;
                    }
                }
                dialog.dismiss();
            }
        };
        new AlertDialog.Builder(context).setTitle(R.string.change_profile_dialog_title)
        .setSingleChoiceItems(new String[]{ResourceUtils.getString(R.string.from_camera), ResourceUtils.getString(R.string.from_album), ResourceUtils.getString(R.string.cancel)}, 0, dialogListener)
        .show();
    }
    
    public static interface LocationChooserListener {
        public void onChoose(HistoryLocation location);
        public void onCancel();
    }
    
    public static void showHistoryLocations(Context context, final LocationChooserListener listener) {
        
        LinearLayout linearLayoutMain = new LinearLayout(context);
        linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setFadingEdgeLength(0);
        
        // addressList is filled in the same order as locations, so a list position indexes both.
        // The first row is always the fixed entry that Utils.getHistoryLocations places first.
        List<String> addressList = new ArrayList<String>();
        final List<HistoryLocation> locations = Utils.getHistoryLocations();
        for (HistoryLocation location : locations) {
			addressList.add(location.getAddress());
		}
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, addressList);
        listView.setAdapter(adapter);
        linearLayoutMain.addView(listView);

        // The dialog is built with create() rather than show() so that the instance can be held in
        // this final variable, which the item listener below cancels.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.history_locations_title)
                .setView(linearLayoutMain)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The DialogInterface passed in shadows the outer variable and is this
                        // same dialog. It is cancelled before the listener is notified.
                        dialog.cancel();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        // Touching outside does nothing, which leaves the Cancel button, a row tap or the back
        // key. The back key calls no callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Attaching this after show() still works, because the listener belongs to the list view
        // and not to the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (listener != null) {
                    listener.onChoose(locations.get(position));
                }
                // This runs even when listener is null, so picking a row always updates the
                // location service's history location. It assumes that service exists.
                MopsiApplication.getLocationService().setHistoryLocation(locations.get(position));
                // Because no cancel listener is set on the dialog, this cancel() does not lead to
                // listener.onCancel after a choice.
                dialog.cancel();
            }
        });
    }
}
