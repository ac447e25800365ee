/*
 * Restyles a support-library StandaloneActionMode by reflecting on its private views.
 * onCreateActionMode pads the context bar's right edge for a side navigation bar in landscape and
 * can move the bar into a padded LinearLayout. onPrepareActionMode then posts one task that sets
 * the bar's background, close icon and title color, and wraps the menu presenter's callback in
 * MenuCallbackWrapper. actionModeStarted is reset on create and set by that task, which limits the
 * styling to once per mode. Reflection errors are printed and the mode still starts.
 */
package controlfile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.view.menu.BaseMenuPresenter;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.FitWindowsFrameLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.esclasses.StatusBarHelper;
import com.manager.explorer.pop.utils.DeviceUtil;
import com.manager.explorer.ui.theme.ThemeManager;

import java.lang.reflect.Field;

public abstract class ActionModeTweaker implements ActionMode.Callback{
    /**
     * False from each onCreateActionMode until the posted styling task has run.
     */
    private boolean actionModeStarted=false;
    /**
     * Bound to the looper of the thread that constructs this callback, so the posted styling runs
     * on that thread.
     */
    private Handler handler=new Handler();
    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu){
        // This reset comes before the isEnabled check, so a disabled tweaker is still restyled in
        // onPrepareActionMode; isEnabled only gates the padding and relayout below.
        actionModeStarted=false;
        if(!isEnabled()){
            return true;
        }
        // Precondition: the mode must be a StandaloneActionMode, because a ClassCastException here
        // is not among the caught exceptions.
        StandaloneActionMode mode2=(StandaloneActionMode)mode;
        try {
            Field mContextViewField=StandaloneActionMode.class.getDeclaredField("mContextView");
            mContextViewField.setAccessible(true);
            View mContextView = (View)mContextViewField.get(mode2);
            // In landscape the navigation bar width becomes the right padding: a 48 px bar gives
            // right padding 48 and keeps the other sides. A width of 0 or less leaves the padding
            // alone, and portrait sets the right padding to 0.
            if(!DeviceUtil.isPortrait(getContext())){
                StatusBarHelper statusBarHelper=new StatusBarHelper((Activity)getContext());
                int sbHeight = statusBarHelper.getNavigationBarWidth();
                if(sbHeight>0){
                    mContextView.setPadding(mContextView.getPaddingLeft(),mContextView.getPaddingTop(),sbHeight,mContextView.getPaddingBottom());
                }
            }
            else{
                mContextView.setPadding(mContextView.getPaddingLeft(),mContextView.getPaddingTop(),0,mContextView.getPaddingBottom());
            }
            // The default is false, so the bar is only moved when a subclass overrides
            // shouldAdjustLayout.
            if(!shouldAdjustLayout()){
                return true;
            }
            ViewGroup mParentView=(ViewGroup)mContextView.getParent();
            // After one pass the parent is the new LinearLayout, so this check also keeps the bar
            // from being wrapped twice.
            if(mParentView instanceof FitWindowsFrameLayout){
                LinearLayout newParent=new LinearLayout(getContext());
                newParent.setPadding(0,DensityUtil.dpToPx(getContext(),17.0F),0,0);
                ViewGroup.LayoutParams viewParams=mContextView.getLayoutParams();
                // The view must leave its old parent before addView, which otherwise throws
                // IllegalStateException.
                mParentView.removeView(mContextView);
                newParent.addView(mContextView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                mParentView.addView(newParent,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, Menu menu){

        // Runs after this callback returns. Invalidating the mode calls onPrepareActionMode again,
        // and the flag keeps the repeated posts from redoing the work.
        handler.post(new Runnable() {
            public void run() {
                if(!actionModeStarted){
                    applyTitleBarStyle(mode);
                    wrapActionModeMenu(mode);
                    actionModeStarted=true;
                }
            }
        });
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode){
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item){
        return true;
    }

    /**
     * Override to return true to move the context bar into a LinearLayout with 17 dp top padding
     * during onCreateActionMode.
     */
    public boolean shouldAdjustLayout(){
        return false;
    }

    /**
     * Follows mode → mContextView → mMenuView and passes the menu view on. getDeclaredField only
     * sees fields of the exact class, so mContextView must be declared by the mode's runtime class
     * and mMenuView by ActionBarContextView's direct superclass.
     */
    private void wrapActionModeMenu(ActionMode mode){
        Class<? extends ActionMode> modeClazz=mode.getClass();
        try {
            Field mContextViewField=modeClazz.getDeclaredField("mContextView");
            mContextViewField.setAccessible(true);
            ActionBarContextView mContextView=(ActionBarContextView)mContextViewField.get(mode);
            Field mMenuViewField=ActionBarContextView.class.getSuperclass().getDeclaredField("mMenuView");
            mMenuViewField.setAccessible(true);
            ActionMenuView mMenuView=(ActionMenuView)mMenuViewField.get(mContextView);
            wrapMenuPresenter(mMenuView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the presenter's callback for a wrapper around it, and the instanceof check stops
     * wrappers from stacking on repeated calls. A null menu view or presenter ends in a printed
     * NullPointerException.
     */
    private void wrapMenuPresenter(ActionMenuView mMenuView){
        try {
            Field mPresenterField=ActionMenuView.class.getDeclaredField("mPresenter");
            mPresenterField.setAccessible(true);
            BaseMenuPresenter mPresenter=(BaseMenuPresenter)mPresenterField.get(mMenuView);
            MenuPresenter.Callback mPresenterCallback= mPresenter.getCallback();
            if(!(mPresenterCallback instanceof MenuCallbackWrapper)){
                mPresenter.setCallback(new MenuCallbackWrapper(mPresenterCallback,mPresenter));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
        }
    }

    public abstract Context getContext();

    /**
     * When false, onCreateActionMode skips the padding and the move; the styling still runs.
     */
    public abstract boolean isEnabled();

    /**
     * Sets the background, then the close image, then the title color. A missing field stops the
     * later steps but keeps the earlier ones: without mTitleView, the background and close icon
     * are already changed.
     */
    private void applyTitleBarStyle(ActionMode mode){
        Class<? extends ActionMode> modeClazz=mode.getClass();
        try {
            Field mContextViewField=modeClazz.getDeclaredField("mContextView");
            mContextViewField.setAccessible(true);
            ViewGroup mContextView=(ViewGroup)mContextViewField.get(mode);
            mContextView.setBackgroundDrawable(FileExplorerApplication.getInstance().getThemeManager().getColorDrawable(R.color.c_es_actionbar_bg));
            Class<? extends ViewGroup> statusClazz=mContextView.getClass();
            Field mCloseField=statusClazz.getDeclaredField("mClose");
            mCloseField.setAccessible(true);
            ImageView mCloseButton=(ImageView)mCloseField.get(mContextView);
            mCloseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.toolbar_return));
            Field mTitleViewField=statusClazz.getDeclaredField("mTitleView");
            mTitleViewField.setAccessible(true);
            TextView mTitleView=(TextView)mTitleViewField.get(mContextView);
            mTitleView.setTextColor(ThemeManager.getInstance().getColor2(R.color.toolbar_top_text));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes close events through unchanged. Submenu opening is passed on unless the delegate is
     * null or this wrapper itself, which would recurse; in those cases it returns false.
     */
    public static class MenuCallbackWrapper implements MenuPresenter.Callback{
        private MenuPresenter.Callback delegate;
        private MenuPresenter menu;
        public MenuCallbackWrapper(MenuPresenter.Callback delegate,MenuPresenter menu){
            this.delegate=delegate;
            this.menu = menu;
        }
        @Override
        public void onCloseMenu(MenuBuilder menuView, boolean isClosing){
            if(delegate!=null){
                delegate.onCloseMenu(menuView, isClosing);
            }
        }

        @Override
        public boolean onOpenSubMenu(MenuBuilder subMenu){
            if(delegate!=null&&delegate!=this){
                return delegate.onOpenSubMenu(subMenu);
            }
            return false;
        }
    }


}
