/*
 * Shows a grid of pressed-state icons built from resource-id maps, animates them in from the right
 * when shown, and animates them out to the right before closing. It tells the hosting Activity,
 * which must implement PopSelectTypeListener, about dismissal and any chosen position. The back
 * button, a tap on the root view, the back key and a grid item click all go through endAnimation
 * with -1. Only selectItem, called by PopTypeAdapter, passes a real position. The actual dismiss
 * happens when the last child's exit animation ends.
 */
package com.jalrarix.sdecoration.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.jalrarix.sdecoration.R;
import com.jalrarix.sdecoration.ui.adapter.PopTypeAdapter;
import com.jalrarix.sdecoration.ui.util.BackgroundSelectorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopSelectTypeDialog extends Dialog implements View.OnClickListener, PopTypeAdapter.PopItemListener, AdapterView.OnItemClickListener {

    PopSelectTypeListener listener;
    Context context;
    List<Map<String, Integer>> list;
    GridView gridView;
    int screenWidth;
    public static String POP_TYPE_TITLE = "title";
    public static String POP_TYPE_IMAGE = "image";
    public static String POP_TYPE_IMAGE_PRESS = "image_press";
    Button bt_back;


    public PopSelectTypeDialog(Context context, int theme, List<Map<String, Integer>> list) {
        super(context, theme);
        this.context = context;
        // The context is cast to the listener here and to Activity in startAnimationsIn, so it
        // must be an Activity that implements PopSelectTypeListener.
        this.listener = (PopSelectTypeListener) context;
        this.list = list;
    }


    public PopSelectTypeDialog(Context context, List<Map<String, Integer>> list) {
        super(context, R.style.choose_picture);
        this.context = context;
        this.listener = (PopSelectTypeListener) context;
        this.list = list;
    }

    @Override
    public void show() {
        // super.show runs first so that onCreate has created gridView before the layout animation
        // is attached to it.
        super.show();
        startAnimationsIn();
    }

    private void startAnimationsIn(){
        screenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        AnimationSet set = new AnimationSet(false);
        // Each child starts one screen width to the right and slides into place; an overshoot
        // tension of 2 gives a slight bounce past the end.
        Animation animation = new TranslateAnimation(screenWidth, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(100);
        animation.setStartOffset(100);
        animation.setInterpolator(new OvershootInterpolator(2));
        set.addAnimation(animation);
        // A delay of 1 staggers the children, so each starts one animation length after the
        // previous one instead of all at once.
        LayoutAnimationController controller = new LayoutAnimationController(set, 1);
        gridView.setLayoutAnimation(controller);
    }

    private void endAnimation(ViewGroup grid,final int item){
        for(int i=0;i<grid.getChildCount();i++){
            View view = grid.getChildAt(i);
            Animation animation = new TranslateAnimation(0,screenWidth,0,0);
            animation.setFillAfter(true);
            animation.setDuration(100);
            // Exit offsets grow by 100 ms per child: with four children they leave at 0, 100, 200
            // and 300 ms, each taking 100 ms.
            animation.setStartOffset(i*100);
            view.startAnimation(animation);
            // Only the last child's animation carries the listener, since it finishes last. A grid
            // with no children never reaches dismiss this way.
            if(i==grid.getChildCount()-1){
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        dismiss();
                        // dismissListener is always called here. onPopItemListener follows only
                        // for a real position, where -1 means the dialog closed without a choice.
                        listener.dismissListener();
                        if(item != -1)
                            listener.onPopItemListener(item);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_type_layout, null);
        setContentView(view);
        bt_back = (Button) findViewById(R.id.pop_type_back);
        gridView = (GridView) findViewById(R.id.pop_type_grid);
        bt_back.setFocusable(true);
        bt_back.setOnClickListener(this);
        PopTypeAdapter popTypeAdapter = new PopTypeAdapter(context, this);
        popTypeAdapter.addAll(getResourceList(list));
        gridView.setAdapter(popTypeAdapter);
        gridView.setOnItemClickListener(this);
        // A click on the root view, outside the grid, also closes the dialog.
        view.setOnClickListener(this);

    }

    /**
     * Builds one pressed/normal selector per map, in list order, from the POP_TYPE_IMAGE_PRESS and
     * POP_TYPE_IMAGE resource ids that each map must hold.
     */
    private List<StateListDrawable> getResourceList(List<Map<String, Integer>> list) {
        List<StateListDrawable> selectors = new ArrayList<StateListDrawable>();
        for (Map<String, Integer> map : list) {
            StateListDrawable selector = BackgroundSelectorUtil.getPressedSelector(
                    context, map.get(POP_TYPE_IMAGE_PRESS),
                    map.get(POP_TYPE_IMAGE));
            selectors.add(selector);
        }
        return selectors;
    }

    @Override
    public void onClick(View view) {
        endAnimation(gridView,-1);
    }

    @Override
    public void onBackPressed() {
        endAnimation(gridView,-1);
    }

    @Override
    public void selectItem(int position) {
        endAnimation(gridView,position);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A grid item tap closes the dialog without a selection; the chosen position arrives
        // through selectItem instead.
        endAnimation(gridView,-1);
    }

    public interface PopSelectTypeListener {
        public void onPopItemListener(int position);

        public void dismissListener();
    }
}
