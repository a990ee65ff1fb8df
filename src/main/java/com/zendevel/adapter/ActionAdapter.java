/*
 * Binds a list of AppEntry objects to rows that each show an icon and a label. getView reuses rows
 * through a holder kept in the view's tag, then sets the title and picks the icon by entry id. For
 * id 2000 an IconLoadTask fetches the installed app's icon in the background; any other id gets a
 * drawable resource looked up by the entry's package name. Some ids also set the icon's image
 * level from the entry's level, and two of them rewrite the label too. The task shares the
 * adapter's items list and package manager, and when it gets no icon it swaps its entry for
 * ActionRegistry.add.
 */
package com.zendevel.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.action.ActionRegistry;
import com.zendevel.datamodel.AppEntry;

import java.util.ArrayList;

import researchcenter.newversion.zendevel.easytouch.R;

public class ActionAdapter extends ArrayAdapter {

    private final String tag = "ActionAdapter---";
    /**
     * This is the same list reference passed to the superclass. Entries may be null, and
     * IconLoadTask replaces entries in it by index.
     */
    ArrayList items;
    Context context;

    public ActionAdapter(Context context, int resource, ArrayList items) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        // This is set in the constructor, before any getView call, so every IconLoadTask finds it
        // ready to use.
        this.packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ActionViewHolder holder;
        // A row is inflated only when there is no recycled view. Its child views are looked up
        // once and stored in a holder on the view's tag, which the else branch reads back.
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.custom_action_layout, null);
            holder = new ActionViewHolder();
            holder.icon = v.findViewById(R.id.custom_button_layout_img);
            holder.label = v.findViewById(R.id.custom_button_layout_text);
            v.setTag(holder);
        } else {
            holder = (ActionViewHolder) v.getTag();
        }
        // This is stored on every bind, so a pending IconLoadTask can compare it with its own
        // position and tell whether the row has since been reused.
        holder.position = position;
        AppEntry data = (AppEntry) items.get(position);
        // A null entry hides the row instead of binding it. The VISIBLE calls in this branch undo
        // a hide left on a recycled row.
        if (data!=null){
            v.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(data.getTitle());
            // 2000: an installed app, whose icon is loaded from the package manager
            if (data.getAppId() == 2000) {
                // The task captures this holder and position, and getExtra() is used as the
                // package name to look up. The icon view is not changed until the task finishes.
                new IconLoadTask(holder, position).execute(data.getExtra());
            }
            else {
                try {
                    // getIdentifier returns 0 when this app has no drawable with that name.
                    // Exceptions from the lookup are only printed.
                    String iconName = data.getPackageName();
                    Log.d(tag,"getView: "+data.getTitle()+" idIcon : "+iconName);
                    int drawId = context.getResources().getIdentifier(iconName, "drawable",
                            context.getPackageName());
                    holder.icon.setImageResource(drawId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This runs after the icon branch, so an empty title hides the label. For id 2000
            // entries, a later successful showIcon makes the label visible again.
            if (data.getTitle().equals("")) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            // Actions with a state show it through the icon's image level
            switch (data.getAppId()) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    holder.icon.setImageLevel(data.getLevel());
                    break;
                // For 1008 and 1012 the label is overwritten with a state name chosen from the
                // level, replacing the title set above. For 1012, level 0 gives Silent, 1 gives
                // Vibrate, and any other value, such as 2, gives Normal.
                case 1008:
                    holder.icon.setImageLevel(data.getLevel());
                    if (data.getLevel() == 1) {
                        holder.label.setText("Auto-rotate");
                    } else {
                        holder.label.setText("Lock Rotation");
                    }
                    break;
                case 1012:
                    holder.icon.setImageLevel(data.getLevel());
                    if (data.getLevel() == 0) {
                        holder.label.setText("Silent");
                    } else if (data.getLevel() == 1) {
                        holder.label.setText("Vibrate");
                    } else {
                        holder.label.setText("Normal");
                    }
                    break;
                default:
                    break;
            }
        }
        else {
            v.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Holder for the list items.
     */
    private static class ActionViewHolder {
        TextView label;
        ImageView icon;
        // The position the row shows now; a recycled row gets its new one
        int position;
    }

    /**
     * This is set once in the constructor and read by IconLoadTask.doInBackground off the main
     * thread.
     */
    PackageManager packageManager;

    /**
     * Loads an installed app's icon by package name and applies it to the holder captured when the
     * task was created, while that row still shows the task's position.
     */
    class IconLoadTask extends AsyncTask<Object, Void, Object> {

        /**
         * This is the holder of the row that started the task. By the time the task ends, that row
         * may show a different position.
         */
        private ActionViewHolder holder;
        private int position;

        @Override
        protected Object doInBackground(Object... args) {
            try {

                // args[0] is the package name. getApplicationIcon throws if no such package is
                // installed; the exception is caught, so null is returned.
                return packageManager.getApplicationIcon(args[0].toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * This runs on the main thread through onPostExecute. Example: a task starts for position
         * 3, then the row is rebound to position 7, so holder.position is 7, sameRow is false, and
         * the icon is not applied.
         */
        protected void showIcon(Drawable d) {
            // The row may have been recycled for another entry while the icon loaded
            boolean sameRow = holder.position == position;
            if (d != null && holder.icon != null) {
                if (sameRow) {
                    holder.icon.setImageDrawable(d);
                    holder.label.setVisibility(View.VISIBLE);
                }
            } else {
                // The app is gone: replace the entry with the "add" action
                if (sameRow) {
                    holder.icon.setImageResource(R.drawable.action_add);
                    holder.label.setVisibility(View.GONE);
                }
                // The list edit happens even when the row no longer matches. Removing and then
                // adding at the same index keeps the list size and every other entry's index
                // unchanged.
                items.remove(position);
                items.add(position, ActionRegistry.add);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread after doInBackground, so touching views is
            // allowed here. A null result takes showIcon's replace path.
            showIcon((Drawable) result);
        }

        public IconLoadTask(ActionViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }
    }


}
