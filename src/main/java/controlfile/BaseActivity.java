/*
 * Extends the app's base activity with a themed action bar and a list of menu entries that
 * subclasses declare in populateMenu. useDefaultLayout is fixed in onCreate from isThemeEnabled.
 * It decides how setContentView lays out content and where the entries appear: either as action
 * bar items whose clicks go through an id-keyed listener table, or in a BottomToolbar appended
 * under the content. Menu presenters reached by reflection get their callbacks wrapped in
 * ActionModeTweaker.MenuCallbackWrapper. onCreate, onStart and onCreateOptionsMenu stop early when
 * hasPermission() is false.
 */
package controlfile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.BaseMenuPresenter;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ToolbarWidgetWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.utils.WindowUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseActivity extends com.manager.explorer.pop.esclasses.BaseActivity{
    /**
     * Cached at the first onStart, so later starts reuse it instead of calling setupToolbar again.
     */
    private ActionBar actionBar;
    /**
     * Built on the first options-menu pass in bottom-menu mode and kept afterwards.
     */
    private BottomToolbar bottomMenu;
    /**
     * Replaced by each setContentView in bottom-menu mode. setupViews appends the bar to it, so
     * content must be set before the options menu is first built.
     */
    private LinearLayout contentContainer;
    private boolean useDefaultLayout;
    /**
     * Keyed by generated item id. Hashtable rejects null values, so in action-bar mode each entry
     * needs a click listener.
     */
    private Hashtable<Integer, MenuItem.OnMenuItemClickListener> menuItemListeners=new Hashtable<Integer, MenuItem.OnMenuItemClickListener>();
    private List<MenuEntry> menuItems=new ArrayList<MenuEntry>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without permission, useDefaultLayout stays false and the entry list stays empty.
        if (!hasPermission()) return;
        if(hasWindowBackground() ){
            getWindow().setBackgroundDrawable(getThemeManager().getBackgroundDrawable());
        }
        WindowUtils.applyWindowStyle((Activity) this);
        // Fixed here, after super.onCreate; a setContentView that runs earlier still sees false
        // and takes the wrapping path.
        useDefaultLayout=isThemeEnabled();
        populateMenu(menuItems);
    }

    @Override
    protected void onStart(){
        super.onStart();
        if (!hasPermission()) return;
        ActionBar bar=actionBar;
        if(bar==null){
            bar=setupToolbar();
        }
        actionBar=bar;
        bar.setDisplayShowHomeEnabled(true);
        bar.setHomeButtonEnabled(true);
        // Both are overridable: isBackEnabled shows the arrow and getHomeAsUpIcon picks its
        // drawable.
        bar.setDisplayHomeAsUpEnabled(isBackEnabled());
        bar.setHomeAsUpIndicator(getHomeAsUpIcon());
    }

    /**
     * Requires the activity to have a support action bar; its background is set from the theme's
     * action bar color.
     */
    protected ActionBar setupToolbar(){
        ActionBar bar=getSupportActionBar();

        bar.setBackgroundDrawable(new ColorDrawable(getThemeManager().getColor2(R.color.c_es_actionbar_bg)));
        return bar;
    }

    @Override
    public void setContentView(View view,ViewGroup.LayoutParams viewParams){
        // Bottom-menu mode wraps the view in a vertical LinearLayout with height 0 and weight 1,
        // so the view fills what the later bottom bar leaves: in a 1000 px container with a 56 px
        // bar, the content gets 944 px. The width comes from viewParams.
        if(useDefaultLayout){
            super.setContentView(view,viewParams);
        }
        else{
            contentContainer=new LinearLayout(this);
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams childParams=new LinearLayout.LayoutParams(viewParams);
            childParams.height=0;
            childParams.weight=1;
            contentContainer.addView(view,childParams);
            super.setContentView(contentContainer);
        }
    }

    @Override
    public void setContentView(int layoutId){
        if(useDefaultLayout){
            super.setContentView(layoutId);
        }
        else{
            // A null root drops the inflated root's layout attributes, and the params below
            // replace them.
            View view=LayoutInflater.from(this).inflate(layoutId,null);
            contentContainer=new LinearLayout(this);
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams childParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    ,0,1f);
            contentContainer.addView(view,childParams);
            super.setContentView(contentContainer);
        }
    }

    @Override
    public void setContentView(View view){
        if(useDefaultLayout){
            super.setContentView(view);
        }
        else{
            contentContainer=new LinearLayout(this);
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams childParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    ,0,1f);
            contentContainer.addView(view,childParams);
            super.setContentView(contentContainer);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        if (!hasPermission()) return super.onCreateOptionsMenu(menu);
        if(menuItems!=null){
            if(useDefaultLayout){
                // Ids count up from 1000 in list order, so the third entry gets 1002 and its
                // listener is stored under that id.
                int menuItemId=1000;
                for(MenuEntry entry:menuItems){
                    MenuItem item;
                    // A set title wins over the title resource. A missing icon falls back to the
                    // theme's toolbar drawable for the icon resource.
                    if(entry.getTitle()==null){
                        item=menu.add(Menu.NONE,menuItemId,Menu.NONE,entry.getTitleRes());
                    }else{
                        item=menu.add(Menu.NONE,menuItemId,Menu.NONE,entry.getTitle());
                    }

                    Drawable icon=entry.getIcon();
                    if(icon==null){
                        icon=getThemeManager().getToolbarDrawable(entry.getIconRes());
                    }
                    item.setIcon(icon);
                    item.setEnabled(entry.isEnabled());
                    item.setVisible(entry.isVisible());
                    MenuItemCompat.setShowAsAction(item,10);
                    registerMenuItemListener(menuItemId,entry);
                    menuItemId++;
                }
            }else{
                // Bottom-menu mode adds nothing to the system menu; the entries go to the
                // BottomToolbar.
                setupViews();
            }
        }
        if(menu.size()>0){
            wrapOverflowMenu();
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected void registerMenuItemListener(int id,MenuEntry entry){
        menuItemListeners.put(id,entry.getClickListener());
    }

    /**
     * Entries are added only when the bar is first built. Later calls only show or hide it,
     * depending on whether menuItems is empty.
     */
    private void setupViews(){
        if(bottomMenu==null){
            bottomMenu=new BottomToolbar(this,true);
            contentContainer.addView(bottomMenu.getView()
                    ,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            ,getResources().getDimensionPixelSize(R.dimen.bottom_menu_basic_height)));
            bottomMenu.getView().setBackgroundColor(getThemeManager().getColor2(R.color.bottom_menu_bg));
            for(MenuEntry entry:menuItems){
                bottomMenu.addMenuItem(entry);
                entry.updateEnabled(entry.isEnabled());
            }
        }
        if(menuItems.size()>0){
            bottomMenu.getView().setVisibility(View.VISIBLE);
        }else{
            bottomMenu.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Reaches the presenter through the ActionBar's private mDecorToolbar and then the wrapper's
     * mActionMenuPresenter, and getDeclaredField needs both declared on the runtime classes. Inner
     * reflection errors are printed, while a NullPointerException, such as one from a missing
     * support action bar, is swallowed without output.
     */
    private void wrapOverflowMenu(){
        try {
            ActionBar bar=getSupportActionBar();
            Field mDecorToolbarField=bar.getClass().getDeclaredField("mDecorToolbar");
            mDecorToolbarField.setAccessible(true);
            ToolbarWidgetWrapper decorToolbarWrapper=(ToolbarWidgetWrapper)mDecorToolbarField.get(bar);
            try {
                Field mActionMenuPresenterField=decorToolbarWrapper.getClass().getDeclaredField("mActionMenuPresenter");
                mActionMenuPresenterField.setAccessible(true);
                BaseMenuPresenter mPresenter=(BaseMenuPresenter)mActionMenuPresenterField.get(decorToolbarWrapper);
                MenuPresenter.Callback mPresenterCallback= mPresenter.getCallback();
                // The instanceof check keeps wrappers from stacking when the menu is created
                // again.
                if(!(mPresenterCallback instanceof ActionModeTweaker.MenuCallbackWrapper)){
                    mPresenter.setCallback(new ActionModeTweaker.MenuCallbackWrapper(mPresenterCallback,mPresenter));
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        } catch (NoSuchFieldException e){
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        catch(NullPointerException ex){
        }
        catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * If the toolbar has no menu view yet, null reaches wrapMenuPresenter, whose field read then
     * throws a NullPointerException that is printed.
     */
    protected void wrapToolbarMenu(Toolbar mToolbar){
        try {
            Field mMenuViewField=Toolbar.class.getDeclaredField("mMenuView");
            mMenuViewField.setAccessible(true);
            ActionMenuView mMenuView=(ActionMenuView)mMenuViewField.get(mToolbar);
            wrapMenuPresenter(mMenuView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * The same wrapping as ActionModeTweaker's private method, open to subclasses.
     */
    protected void wrapMenuPresenter(ActionMenuView mMenuView){
        try {
            Field mPresenterField=ActionMenuView.class.getDeclaredField("mPresenter");
            mPresenterField.setAccessible(true);
            BaseMenuPresenter mPresenter=(BaseMenuPresenter)mPresenterField.get(mMenuView);
            MenuPresenter.Callback mPresenterCallback= mPresenter.getCallback();
            if(!(mPresenterCallback instanceof ActionModeTweaker.MenuCallbackWrapper)){
                mPresenter.setCallback(new ActionModeTweaker.MenuCallbackWrapper(mPresenterCallback,mPresenter));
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
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Home finishes the activity unless a drawer owns it. For other ids the listener's return
        // value is ignored and the item counts as handled.
        if(item.getItemId()==android.R.id.home&&!isDrawerEnabled()){
            finish();
            return true;
        }else{
            MenuItem.OnMenuItemClickListener menuListener=menuItemListeners.get(item.getItemId());
            if(menuListener!=null){
                menuListener.onMenuItemClick(item);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * By default, action-bar mode is chosen only on devices the theme manager flags as special.
     */
    protected boolean isThemeEnabled(){
        return getThemeManager().isSpecialDevice();
    }

    /**
     * Whether the action bar shows the back arrow.
     */
    protected boolean isBackEnabled(){
        return true;
    }

    /**
     * Whether the home button belongs to a navigation drawer; if so it does not close the screen.
     */
    protected boolean isDrawerEnabled(){
        return false;
    }

    protected int getHomeAsUpIcon(){
        return R.drawable.toolbar_return;
    }

    /**
     * When true, onCreate sets the window background from the theme manager.
     */
    protected boolean hasWindowBackground(){
        return true;
    }

    /**
     * Called from onCreate with the empty list, which the override fills in place; adding nothing
     * leaves the bottom bar hidden.
     */
    protected void populateMenu(List<MenuEntry> menuItems){}

}
