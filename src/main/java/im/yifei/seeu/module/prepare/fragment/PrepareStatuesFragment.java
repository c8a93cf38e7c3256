/*
 * Shows a two-page ViewPager fed by StatuseFragmentAdapter under two tab labels, with a red
 * underline half the screen wide that slides under the chosen tab. Tab clicks and page swipes both
 * move the line through translationX: page 0 goes to offset 0 and page 1 to offset redLineWidth.
 */
package im.yifei.seeu.module.prepare.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yifei.seeu.R;
import im.yifei.seeu.app.DelayFragment;
import im.yifei.seeu.module.prepare.adapter.StatuseFragmentAdapter;
import im.yifei.seeu.utils.Utils;

/**
 * 所有人的动态主页
 */
public class PrepareStatuesFragment extends DelayFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {


    View view;
    private TextView latestTV, attentionTV;//最新，关注
    private ViewPager vp;
    public StatuseFragmentAdapter adapter;
    private View redLine;
    /**
     * Half the screen width: both the underline's width and the distance between its two
     * positions.
     */
    private int redLineWidth;
    public static boolean ifRreash = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.prepare_fragment_dynamic, container,false);
        initMyView();

        return view;
    }

    public void initMyView(){
        // Must be set before the underline's layout params and before any translationX call, since
        // both use it.
        redLineWidth = Utils.getScreenWidth()/2;
        vp = (ViewPager) view.findViewById(R.id.vp);
        latestTV = (TextView) view.findViewById(R.id.latestTV);
        attentionTV = (TextView) view.findViewById(R.id.attentionTV);
        redLine = view.findViewById(R.id.redLine);
        latestTV.setOnClickListener(this);
        attentionTV.setOnClickListener(this);
        adapter = new StatuseFragmentAdapter(getChildFragmentManager());//初始化adapter
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);//添加监听器
        //调整红线位置
        redLine.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) redLine.getLayoutParams());
        params.width = redLineWidth;//给窄红线设置长度为页面宽度的1/2
        params.addRule(RelativeLayout.ALIGN_RIGHT);//设置红线按右对齐（最开始处在初始位置）
        redLine.setLayoutParams(params);//将改变后的参数设置回去

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.latestTV:
                if (vp.getCurrentItem() != 0) //判断当前位置，若为最新，则不滚动
                {
                    vp.setCurrentItem(0);
                    translationX(redLine, 0);
                }
                break;
            case R.id.attentionTV:
                if(vp.getCurrentItem() != 1)//判断当前位置，若为关注动态，则不滚动动画
                {
                    vp.setCurrentItem(1);
                    translationX(redLine,redLineWidth);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int index) {
        switch (index){
            case 0:
                translationX(redLine,0);
                break;
            case 1:
                translationX(redLine,redLineWidth);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 移动底部线条做动画
     *
     * @param v      需要做动画的view
     * @param toXPos 将要移动到的Xposition
     */
    public void translationX(View v, int toXPos) {
        float curTranslationX = v.getTranslationX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", curTranslationX,
                toXPos);
        // Example: going from 0 to redLineWidth is exactly one tab, so 500 ms; starting mid-slide
        // gives a shorter distance and so 1000 ms.
        if (Math.abs((curTranslationX - toXPos)) == redLineWidth) // 如果是相邻
        {
            animator.setDuration(500);
        } else
        {
            animator.setDuration(1000);
        }
        animator.start();
    }


    @Override
    protected void handle() {

    }



}
