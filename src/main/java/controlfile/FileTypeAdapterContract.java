package controlfile;

/**
 * What a list of checkable file-type choices tells the dialog that shows it.
 */
public interface FileTypeAdapterContract {

    interface OnCheckedCountListener {
        /**
         * The user checked or cleared a row; checkedCount rows are checked now.
         */
        void onCheckedCountChanged(int checkedCount);
    }
}
