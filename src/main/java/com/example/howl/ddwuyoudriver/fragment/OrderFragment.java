package com.example.howl.ddwuyoudriver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.howl.ddwuyoudriver.R;
import com.example.howl.ddwuyoudriver.adapter.MyFragmentPagerAdapter;
import com.example.howl.ddwuyoudriver.base.BaseFragment;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 送货清单Fragment
 *
 */
@ContentView(R.layout.fragment_order)
public class OrderFragment extends BaseFragment {
    //顶部分成三部分的textview
    @ViewInject(R.id.tv_guid1)
    TextView view1;
    @ViewInject(R.id.tv_guid2)
    TextView view2;
    @ViewInject(R.id.tv_guid3)
    TextView view3;
    //顶部底部条
    @ViewInject(R.id.lin_cursor)
    LinearLayout barText;

    /**
     * ve1, ve2 and v3 receive the tab clicks, while view1 to view3 are the titles that titleSwitch
     * restyles.
     */
    @ViewInject(R.id.ve1)
    View ve1;
    @ViewInject(R.id.ve2)
    View ve2;
    @ViewInject(R.id.ve3)
    View v3;
    //可滑动ViewPager
    @ViewInject(R.id.viewpager)
    ViewPager mPager;
    //Fragment页面列表
    private ArrayList<BaseFragment> fragmentList;
    //当前选中页面
    private int currIndex;
    public OrderFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();

    }

    @Override
    public void initData() {


    }

    @Override
    public void initView() {
        // InitTextBar must size barText before any swipe, because onPageScrolled measures
        // positions in multiples of barText's width.
        InitTextView();
        InitTextBar();
        InitViewPager();
    }

    /**
     * 初始化头部三个TextView
     */
    public void InitTextView() {
        //对头部三个textview设置监听
        ve1.setOnClickListener(new txListener(0));
        // Each listener stores the page index 0 to 2, matching the order in which InitViewPager
        // adds the fragments.
        ve2.setOnClickListener(new txListener(1));
        v3.setOnClickListener(new txListener(2));
    }

    /**
     * 初始化头部底部条
     */
    public void InitTextBar() {
        Display currDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        currDisplay.getMetrics(metrics);
        int displayWidth = metrics.widthPixels;

        // Integer division: a 1080-pixel-wide screen gives a 360-pixel bar, and 1081 pixels also
        // gives 360 because the remainder is dropped.
        int abLineLenght = displayWidth / 3;
        // The cast requires barText's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText.getLayoutParams();
        lp.width = abLineLenght;
        barText.setLayoutParams(lp);

    }

    /**
     * 初始化ViewPage页面切换
     */
    public void InitViewPager() {
        fragmentList = new ArrayList<>();
        //创建三个fragment
        BaseFragment mTodoFragment = new TodoFragment();
        BaseFragment mDoingFragment = new DoingFragment();
        BaseFragment mDoneFragment = new DoneFragment();
        //添加到集合中
        fragmentList.add(mTodoFragment);
        fragmentList.add(mDoingFragment);
        fragmentList.add(mDoneFragment);
        //添加适配器
        mPager.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentList));
        // The page listener is attached only afterwards, so titleSwitch(0) is called directly to
        // style the first tab.
        mPager.setCurrentItem(0);
        titleSwitch(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }



    /**
     * ViewPager切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText.getLayoutParams();
            // arg0 is the left page and arg1 the offset from 0 to 1. With width 360, swiping from
            // page 0 gives 0+360*0.5=180 at arg1 0.5. Swiping back from page 1 to 0 at arg1 0.7
            // gives 360-0.3*360=252. When currIndex is below arg0, the margin is set back
            // unchanged.
            if (currIndex == arg0)
                ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * arg1);
            else if (currIndex > arg0)
                ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - arg1) * barText.getWidth());
            barText.setLayoutParams(ll);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Updating currIndex here makes later scroll offsets measure from the newly selected
            // page.
            currIndex = arg0;
            titleSwitch(arg0);

        }
    }


    /**
     * 头部按钮监听
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            // titleSwitch is called directly on a click. Selecting another page also runs it
            // through onPageSelected, and a repeated call only sets the same styles again.
            mPager.setCurrentItem(index);
            titleSwitch(index);
        }
    }

    /**
     * 点击头部导航栏颜色和字体加粗变化
     *
     * @param id
     */
    private void titleSwitch(int id) {
        // Any id outside 0 to 2 leaves all three titles as they are.
        if (id == 0) {
            view1.setTextColor(getResources().getColor(R.color.main_blue));
            view2.setTextColor(getResources().getColor(R.color.main_black));
            view3.setTextColor(getResources().getColor(R.color.main_black));
            setTextBlod(view1, true);
            setTextBlod(view2, false);
            setTextBlod(view3, false);
        } else if (id == 1) {
            view1.setTextColor(getResources().getColor(R.color.main_black));
            view2.setTextColor(getResources().getColor(R.color.main_blue));
            view3.setTextColor(getResources().getColor(R.color.main_black));
            setTextBlod(view1, false);
            setTextBlod(view2, true);
            setTextBlod(view3, false);

        } else if (id == 2) {
            view1.setTextColor(getResources().getColor(R.color.main_black));
            view2.setTextColor(getResources().getColor(R.color.main_black));
            view3.setTextColor(getResources().getColor(R.color.main_blue));
            setTextBlod(view1, false);
            setTextBlod(view2, false);
            setTextBlod(view3, true);
        }
    }


    /**
     * 字体加粗切换
     *
     * @param mview
     * @param value
     */
    private void setTextBlod(TextView mview, boolean value) {
        // Boldness comes from the paint's fake-bold flag, so the typeface itself is not changed.
        mview.getPaint().setFakeBoldText(value);

    }

}
