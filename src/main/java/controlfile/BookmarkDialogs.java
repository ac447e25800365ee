/*
 * Dialogs and helpers that create and rename bookmarks, each stored as a shortcut file naming a
 * target location. Creation goes from showCreateBookmarkDialog into createBookmark. That method
 * validates the name, and if a file of that name exists it either asks to overwrite (same target)
 * or retries with a numbered suffix; it ends in saveBookmark. Renaming goes from showRenameDialog
 * into renameBookmark, which calls renameFile directly, or through confirmOverwrite when the new
 * name is taken. Creation resolves names in ShortcutUtils.getBookmarkDir() while renaming uses
 * Constants.SHORTCUT_DIR, and each outcome is reported with a toast.
 */
package controlfile;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.Constants;
import com.manager.explorer.pop.app.shortcut.ShortcutFormat;
import com.manager.explorer.ui.dialog.BaseDialog;
import com.manager.explorer.ui.theme.ThemeManager;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.PathUtils;
import com.manager.explorer.util.ShortcutUtils;
import com.manager.fs.FileItem;

import java.io.File;
import java.text.MessageFormat;

public class BookmarkDialogs
{
    /**
     * Asks before a rename replaces an existing bookmark file. Only the confirm button calls
     * renameFile. The caller's dismiss listener is attached to this dialog, so it runs when either
     * button dismisses it.
     */
    private static void confirmOverwrite(final Context context, final File oldFile,
                                  final File newFile, DialogInterface.OnDismissListener dismissListener){
        final BaseDialog dialog = new BaseDialog(context);
        dialog.setTitle(R.string.message_overwrite);
        dialog.setMessage(MessageFormat.format(
                context.getString(R.string.msg_bookmark_exists),
                newFile.getName()));
        dialog.setConfirmButton(context.getString(R.string.confirm_ok),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        renameFile(context, oldFile, newFile);
                        dialog.dismiss();
                    }
                });
        dialog.setCancelButton(context.getString(R.string.confirm_cancel),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
    /**
     * Moves a bookmark by rewriting it. The shortcut content is read from oldFile before anything
     * is deleted, so a failed read leaves both files in place and ends in the operation_failed
     * toast. The existing target and the old file are then deleted, and the content is written
     * under the new name with shortcutName updated to match.
     */
    private static void renameFile(final Context context, final File oldFile,
                            final File newFile){
        try{
            ShortcutFormat shortcutFormat = ShortcutUtils.readShortcut(oldFile);
            // This is the destination path; the shortcut is written back to a fresh File at
            // newFile's location.
            String oldpath = newFile.getAbsolutePath();
            if(newFile.exists()){
                newFile.delete();
            }
            oldFile.delete();
            shortcutFormat.shortcutName = newFile.getName();
            ShortcutUtils.writeShortcut(shortcutFormat, new File(oldpath));
            ToastHelper.show(context,
                    MessageFormat.format(
                            context.getString(R.string.rename_success),
                            newFile.getName()),
                    Toast.LENGTH_LONG);
        }catch(Exception e){
            ToastHelper.show(context,
                    context.getString(R.string.operation_failed),
                    Toast.LENGTH_LONG);
        }
    }
    /**
     * Rejects names containing any of eight characters: * " ? < > | \ /. For example, "a/b"
     * returns false and "Music" returns true. A null name throws NullPointerException from
     * indexOf.
     */
    public static boolean isValidFileName(String filename){
        char[] spec = new char[] {'*', '\"', '?', '<', '>', '|', '\\', '/'};
        for(char ch : spec){
            if(filename.indexOf(ch) >= 0){
                return false;
            }
        }
        return true;
    }
    private static void renameBookmark(final Context context, final String oldname,
                                final String newname,
                                DialogInterface.OnDismissListener dismissListener){
        // Both names are resolved inside Constants.SHORTCUT_DIR as plain file names; the check
        // below rejects separators in the new name before any file is touched.
        final File oldFile = new File(
                Constants.SHORTCUT_DIR,
                oldname);
        if(!isValidFileName(newname)){
            ToastHelper.show(context,
                    context.getString(R.string.msg_filename_has_spec_char),
                    Toast.LENGTH_LONG);
            return;
        }
        // A missing old bookmark, or a new name equal to the old one (same absolute path), ends in
        // the operation_failed toast. A different existing name goes to the overwrite prompt, and
        // a free name is renamed at once.
        if(oldFile.exists()){
            File newFile = new File(
                    Constants.SHORTCUT_DIR,
                    newname);
            if(newFile.exists()){
                if(newFile.getAbsolutePath().equals(oldFile.getAbsolutePath())){
                    ToastHelper.show(context,
                            context.getString(R.string.operation_failed),
                            Toast.LENGTH_LONG);
                }else{
                    confirmOverwrite(context, oldFile, newFile, dismissListener);
                }
            }else{
                renameFile(context, oldFile, newFile);
            }
        }else{
            ToastHelper.show(context,
                    context.getString(R.string.operation_failed),
                    Toast.LENGTH_LONG);
        }
    }
    /**
     * Overwrite path: calls saveBookmark without any existence check, so createShortcut runs for a
     * name that already exists. Rename is false, so the created toast is shown.
     */
    private static void addBookmark(Context context, FileItem item, String bookmarkName){
        saveBookmark(context, item, false, bookmarkName);
    }

    /**
     * @param addNumberSuffix whether bookmarkName already ends with a number suffix
     *                        that should be incremented on a name clash
     */
    private static void createBookmark(
            final Context context, final FileItem item,
            String bookmarkName, final boolean rename, final boolean addNumberSuffix)
    {
        // An empty or null name falls back to the item's own name before validation, so the
        // fallback name is checked too.
        if(null == bookmarkName || "".equals(bookmarkName)){
            bookmarkName =  item.getName();
        }
        if(!isValidFileName(bookmarkName)){
            ToastHelper.show(context,
                    context.getString(R.string.msg_filename_has_spec_char),
                    Toast.LENGTH_LONG);
            return;
        }
        File bookmarkFile = new File(ShortcutUtils.getBookmarkDir(), bookmarkName);
        if(bookmarkFile.exists()){
            boolean sameBookmark = false;
            // Decides whether the existing bookmark points at this item. The item path is
            // converted the same way saveBookmark stores it (virtual paths made real, then
            // normalized) and compared with the stored targetLocation. Any read or conversion
            // error leaves sameBookmark false, so the clash is treated as a different target.
            try{
                ShortcutFormat shortcutFormat = ShortcutUtils.readShortcut(bookmarkFile);
                String original = item.getPath();
                String bookmarkLocation = item.getFileType().isVirtual()?
                        PathUtils.toRealPath(item.getPath()):
                        original;
                bookmarkLocation = PathUtils.normalizePath(bookmarkLocation);
                sameBookmark = bookmarkLocation.equals(shortcutFormat.targetLocation);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Same target: confirming rewrites the bookmark under the same name through
            // addBookmark, and cancelling leaves it as it is.
            if(sameBookmark){
                final BaseDialog dialog = new BaseDialog(context);
                dialog.setTitle(R.string.message_overwrite);
                dialog.setMessage(MessageFormat.format(
                        context.getString(R.string.msg_bookmark_exists),
                        bookmarkName));
                final String originalName = bookmarkName;
                dialog.setConfirmButton(context.getString(R.string.confirm_ok),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialog.dismiss();
                                addBookmark(context, item, originalName);
                            }
                        });
                dialog.setCancelButton(context.getString(R.string.confirm_cancel),
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }else{
                if(addNumberSuffix){   // path location is different
                    try{
                        // Increments a one-digit suffix. In "Docs(2)" the character at length-2 is
                        // '2', and cutting the last three characters gives "Docs" + "(3)" =
                        // "Docs(3)". If that character is not a digit, parseInt throws and "(2)"
                        // is appended instead.
                        int formerSuffix = Integer.parseInt(bookmarkName.charAt(bookmarkName.length()-2)+"");
                        bookmarkName = bookmarkName.substring(0, bookmarkName.length()-3) + "(" + (++formerSuffix) + ")";
                    }catch(Exception e){
                        bookmarkName += "(2)";
                        e.printStackTrace();
                    }
                }else{
                    // First clash, reached from the dialog: "Docs" becomes "Docs(2)" without any
                    // parsing.
                    bookmarkName += "(2)";
                }
                // Retries with addNumberSuffix true, so further clashes increment the suffix. The
                // recursion stops at a free name, which is saved, or at a name already pointing at
                // this item, which prompts to overwrite.
                createBookmark(context, item, bookmarkName, rename, true);
            }
        }else{
            saveBookmark(context, item, rename, bookmarkName);
        }
    }

    /**
     * Shows a text field prefilled with the current bookmark name and fully selected on focus, so
     * typing replaces it. OK passes the trimmed text to renameBookmark and then dismisses the
     * dialog.
     */
    public static void showRenameDialog(final Context context,
                                        final String oldname, final DialogInterface.OnDismissListener dismissListener){
        LinearLayout layout = new LinearLayout(context);
        // Ten density-independent pixels, converted to pixels for the layout padding.
        int padding = DensityUtil.dpToPx(context, 10);
        layout.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(context);
        input.setBackgroundDrawable(ThemeManager.getInstance().getBoundedDrawable(R.drawable.popupbox_input_bg));
        input.setTextColor(context.getResources()
                .getColor(R.color.c_99000000));
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        input.setText(oldname);
        input.setSingleLine(true);
        input.setSelectAllOnFocus(true);
        int edittextPadding = (int) context.getResources().getDimension(R.dimen.edittext_padding_horizontal);
        input.setPadding(edittextPadding, 0, edittextPadding, 0);
        layout.addView(input,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(R.string.action_rename)
                .setView(layout)
                .setPositiveButton(R.string.confirm_ok,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                renameBookmark(context, oldname,
                                        input.getText().toString().trim(),
                                        dismissListener);
                                dialogInterface.dismiss();
                            }
                        })
                .setNegativeButton(R.string.confirm_cancel,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        });
        // The listener is attached here only when given; the same reference also travels through
        // renameBookmark to confirmOverwrite.
        if(null != dismissListener){
            builder.setOnDismissListener(dismissListener);
        }
        BaseDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // getWindow can return null, hence the guard; when there is a window, the soft keyboard is
        // requested as soon as the dialog shows.
        if(null != window){
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }

    /**
     * Offers a bookmark name field for the item, prefilled with defaultName. OK trims the text and
     * calls createBookmark with rename and addNumberSuffix both false.
     */
    public static void showCreateBookmarkDialog(final Context context,
                                                String title, String defaultName,
                                                final FileItem item){
        LinearLayout layout = new LinearLayout(context);
        int       padding = DensityUtil.dpToPx(context, 10);
        layout.setPadding(padding, padding, padding, padding);

        final EditText input = new EditText(context);
        input.setBackgroundDrawable(ThemeManager.getInstance().getBoundedDrawable(R.drawable.popupbox_input_bg));
        input.setTextColor(context.getResources().getColor(R.color.c_99000000));
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        input.setText(defaultName);
        input.setSingleLine(true);
        input.setSelectAllOnFocus(true);
        int edittextPADING = (int) context.getResources().getDimension(R.dimen.edittext_padding_horizontal);
        input.setPadding(0, 0, edittextPADING, edittextPADING);
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A null item, or one whose path PathUtils reports as unsupported, gets a toast instead of
        // a dialog.
        if (item != null && !PathUtils.isUnsupportedPath(item.getPath()))
        {

            BaseDialog.Builder builder = new BaseDialog.Builder(context).setTitle(R.string.context_menu_to_favorites)
                                                             .setView(layout)
                                                             .setPositiveButton(R.string.confirm_ok,
                                                          new DialogInterface.OnClickListener()
                                                          {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which)
                                                          {
                                                          createBookmark(context, item, input.getText().toString().trim(), false, false);
                                                          dialog.dismiss();
                                                          }
                                                          })
                                                             .setNegativeButton(R.string.confirm_cancel,
                                                                new DialogInterface.OnClickListener()
                                                                {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                int which)
                                                                {
                                                                dialog.dismiss();
                                                                }
                                                                });
            BaseDialog dialog = builder.create();
            Window    window  = dialog.getWindow();
            if (null != window)
            {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            dialog.show();
        }
        else{
           ToastHelper.show(context,"Can't create bookmake at this position !", Toast.LENGTH_LONG);
        }
    }

    /**
     * Writes the shortcut. An empty or null name falls back to the item's name. The stored target
     * is the item path, with virtual paths made real and then normalized, matching the comparison
     * in createBookmark. The rename flag only picks the toast text. On failure, the create case
     * appends the exception message to the failure toast.
     */
    private static void saveBookmark(final Context context,
                              FileItem item,
                              final boolean rename,
                              String bookmarkName){
        if(null == bookmarkName || "".equals(bookmarkName)){
            bookmarkName =  item.getName();
        }
        try{
            String original = item.getPath();
            String bookmarkLocation = item.getFileType().isVirtual()?
                    PathUtils.toRealPath(original):
                    original;
            bookmarkLocation = PathUtils.normalizePath(bookmarkLocation);
            ShortcutUtils.createShortcut(
                    bookmarkName, bookmarkLocation);
            if(rename){
                ToastHelper.show(context,
                        MessageFormat.format(
                                context.getString(R.string.rename_success), bookmarkName),
                        Toast.LENGTH_LONG);
            }else{
                ToastHelper.show(context,
                        MessageFormat.format(
                                context.getString(R.string.msg_bookmark_created), bookmarkName),
                        Toast.LENGTH_LONG);
            }
        }catch(Exception e){
            e.printStackTrace();
            if(rename){
                ToastHelper.show(context,
                        context.getString(R.string.operation_failed),
                        Toast.LENGTH_LONG);
            }else{
                ToastHelper.show(context,
                        MessageFormat.format(
                                context.getString(R.string.msg_bookmark_failed_to_created), bookmarkName) +
                                " " +
                                e.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }
}
