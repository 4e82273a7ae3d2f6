/*
 * Plays a looping carousel of image and video programs in a ViewPager, gated by a
 * device-activation flag read from preferences. Until the device is activated it shows a QR code
 * carrying the device id and local IP, and it polls the flag every 3 seconds on a WeakHandler.
 * Once activated it registers its tag with ApiManagerService, shows default programs and pulls
 * media. Pulled programs arrive in pullMediaFinished and are turned into N+2 pages: a copy of the
 * last program comes first and a copy of the first comes last, so the pager can wrap. A one-second
 * task moves to the next page once the current AdvertiseView reports completion, and after a full
 * cycle it starts a 2-second pull loop and stops playback.
 */
package com.normeto.api.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.google.gson.Gson;
import com.normeto.api.AdCallback;
import com.normeto.api.R;
import com.normeto.api.WeakHandler;
import com.normeto.api.adapter.AdViewScroller;
import com.normeto.api.common.constant.SPConstants;
import com.normeto.api.common.utils.NetworkUtils;
import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.loader.GlideImageLoader;
import com.normeto.api.loader.IjkVideoLoader;
import com.normeto.api.loader.ViewLoaderInterface;
import com.normeto.api.model.Program;
import com.normeto.api.service.ApiManagerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Single handler for every delayed job here: the activation check, the playback task, the pull
     * loop and the delayed updates. releaseBanner clears all of them at once.
     */
    private WeakHandler handler = new WeakHandler();

    private Context context;
    //--------------------indicator... 指示器
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    /**
     * Derived in init from the screen width before the attributes are read, and used as the
     * default dot width and height. For example, a 1920 px wide screen gives 1920 / 80 = 24 px.
     */
    private int indicatorSize;
    private int mIndicatorMargin = 5;                               // 指示器圆点之间的间隔
    private int mIndicatorSelectedResId = R.drawable.gray_radius;   // 选中的圆点
    private int mIndicatorUnselectedResId = R.drawable.white_radius;// 未被选中的圆点
    private LinearLayout indicator;                                 // 圆点指示器
    private LinearLayout indicatorInside;
    //--------------------title...
    private LinearLayout titleView;                     // 标题栏
    private int titleHeight;
    private int titleBackground;
    private int titleTextColor;
    private int titleTextSize;
    private TextView bannerTitle;                       // 标题
    private List<String> titles;                        // 标题集合
    //--------------------viewPager...
    private DisplayMetrics dm;
    private BannerViewPager viewPager;
    private BannerPagerAdapter adapter;
    private AdViewScroller mScroller;                    // 播放速率控制器

    //--------------------
    private int bannerStyle = 1;                        // 标题样式
    private int delayTime = 5000;                       // 播放间隔
    private int scrollTime = 800;                       // 滑动速度
    private boolean isAutoPlay = true;                  // 是否自动播放 默认为 true
    private boolean isScroll = true;                    // 图片是否以滚动的方式展示 默认为 true
    /**
     * Number of real programs. After setAdViews the pager holds count + 2 pages.
     */
    private int count = 0;                              // 显示图片的数量
    /**
     * Pager index from 0 to count + 1. Indices 1..count are real pages, and 0 and count + 1 are
     * the wrap-around copies.
     */
    private int currentItem;                            // 当前ViewPager位置
    /**
     * Last zero-based position forwarded to the external listener, kept so repeated selections of
     * the same program are not reported twice.
     */
    private int currentRealItem;                        // 当前真实图片位置
    /**
     * Pager index whose indicator dot is currently marked selected. It starts at 1 to match the
     * first page chosen in setData.
     */
    private int lastPosition = 1;
    /**
     * -1 means no gravity was chosen, and setData only applies the value when it is not -1.
     */
    private int gravity = -1;                           // indicator排列方式
    private int bannerBackgroundImage;                  // banner背景图
    private ImageView bannerDefaultImage;               // 要处理未被激活情况的容器
    //--------------------images ... 图片容器集合
    private List<String> imageUrls;                                                             // 显示图片集合
    /**
     * Untyped list indexed by pager position. Entries are AdvertiseView-based views, or null when
     * loadView finds no loader for a program.
     */
    private List imageViews;                                                                    // 图片容器集合
    /**
     * Pager indices of video programs, appended while setAdViews builds the pages.
     */
    private List<Integer> videoItem;                                                            // 视频位置的集合
    private List<ImageView> indicatorImages;                                                    // 指示器集合
    //--------------------loader...
    private ViewLoaderInterface imageLoader;                                                     // 加载图片接口
    private ViewLoaderInterface videoLoader;                                                     // 加载视频接口
    private int mLayoutResId = R.layout.adviewbanner;                                   // 默认的Banner样式
    private ImageView activationQrCode;
    private LinearLayout bannerNoActivation;

    /**
     * Key under which this view is registered with AdInitializer, passed with every
     * ApiManagerService call.
     */
    private String tag;
    private List<Program> programList;
    /**
     * When false, pullMedia stops playback and falls back to default programs instead of
     * requesting media.
     */
    private boolean isEnable = Boolean.TRUE;

    /**
     * Passes null attributes, so handleTypedArray falls back to its defaults.
     */
    public AdView(Context context) {
        super(context);
        init(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Order matters here. The lists must exist before initView clears imageViews, indicatorSize
     * must be set before handleTypedArray uses it as a default, and initView must inflate the
     * layout before the visibility calls below touch its views.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.titles = new ArrayList<>();
        this.imageUrls = new ArrayList<>();
        this.imageViews = new ArrayList<>();
        this.videoItem = new ArrayList<>();
        this.indicatorImages = new ArrayList<>();

        this.dm = context.getResources().getDisplayMetrics();
        this.indicatorSize = dm.widthPixels / 80;

        initView(context, attrs);
        initDefOptions();
        // Chooses the first screen: the QR activation page for a device that is not yet activated,
        // otherwise the default placeholder image.
        if (!PreferenceUtils.getBoolean(SPConstants.DEVICE_ACTIVATE, Boolean.FALSE)) {
            setActivationQrCode();
            bannerNoActivation.setVisibility(View.VISIBLE);
        } else {
            bannerNoActivation.setVisibility(View.GONE);
            bannerDefaultImage.setVisibility(View.VISIBLE);
        }
        // A tag given in the layout XML is already set by the View constructor, so the view
        // registers itself right away under that tag.
        if (this.getTag() != null) {
            setAdTag(String.valueOf(this.getTag()));
        }
        // Zero delay still defers the first check to a later pass of the handler's looper, after
        // construction has finished.
        handler.postDelayed(checkActivatedTask, 0);

        if (NetworkUtils.isNetworkConnected(context)) {
            // Has an effect only if initDefaultAd supplied programs earlier; otherwise playDefAd
            // does nothing.
            playDefAd();
            Log.e("test", "init: 断网  默认广告");
        }
    }

    /**
     * Rechecks the activation flag every 3 seconds. On success it switches the view to active mode
     * and removes any pending repeat. An exception thrown before the repost ends the polling,
     * because the catch does not reschedule.
     */
    private final Runnable checkActivatedTask = new Runnable() {
        public void run() {
            try {
                if (PreferenceUtils.getBoolean(SPConstants.DEVICE_ACTIVATE, Boolean.FALSE)) {
                    activateAdView();
                    stopCheckActivatedTask();
                } else {
                    showActivatePage();
                    handler.postDelayed(checkActivatedTask, 3000);
                }
            } catch (Exception ex) {
            }
        }
    };

    private void stopCheckActivatedTask() {
        handler.removeCallbacks(checkActivatedTask);
    }

    /**
     * The tag should be set before any pull, because every service call sends it.
     */
    public void setAdTag(String tag) {
        this.tag = tag;
        AdInitializer.initAdView(tag, this);
    }

    /**
     * Does nothing until the device is activated. It then sends the screen config with the enabled
     * flag, asks for the default ad, and immediately shows any default programs already held.
     */
    private void registerTag() {
        if (PreferenceUtils.getBoolean(SPConstants.DEVICE_ACTIVATE, Boolean.FALSE)) {
            ApiManagerService.setScreenConfig(tag, getIsEabled());
            ApiManagerService.getDefaultAd(tag);
            playDefAd();
        }
    }

    private boolean isPlayingDefAd = false;
    private List<Program> defaultPrograms;

    /**
     * A null list is ignored, so the previously stored defaults stay in place.
     */
    public void initDefaultAd(List<Program> defAds) {
        if (defAds != null) {
            defaultPrograms = defAds;
        }
    }

    /**
     * Raising isPlayingDefAd makes the next pullMediaFinished wait 3 seconds before replacing
     * these programs.
     */
    public void playDefAd() {
        if (defaultPrograms != null) {
            isPlayingDefAd = true;
            update(defaultPrograms);
        }
    }

    /**
     * 初始化默认配置
     */
    private void initDefOptions() {
        setBannerStyle(0);
        setImageLoader(new GlideImageLoader());
        setVideoLoader(new IjkVideoLoader());
        setViewPagerIsScroll(true);
    }

    /**
     * 初始化视图
     */
    private void initView(Context context, AttributeSet attrs) {
        imageViews.clear();

        handleTypedArray(context, attrs);
        View view = LayoutInflater.from(context).inflate(mLayoutResId, this, true);
        bannerDefaultImage = view.findViewById(R.id.bannerDefaultImage);
        viewPager = view.findViewById(R.id.bannerViewPager);
        titleView = view.findViewById(R.id.titleView);
        indicator = view.findViewById(R.id.circleIndicator);
        indicatorInside = view.findViewById(R.id.indicatorInside);
        bannerTitle = view.findViewById(R.id.bannerTitle);
        numIndicator = view.findViewById(R.id.numIndicator);
        numIndicatorInside = view.findViewById(R.id.numIndicatorInside);
        bannerDefaultImage.setImageResource(bannerBackgroundImage);
        bannerNoActivation = view.findViewById(R.id.bannerNoActivation);
        activationQrCode = view.findViewById(R.id.activationQrCode);
        // Runs last because it needs both the inflated viewPager and the scrollTime read from the
        // attributes.
        initViewPagerScroll();
    }

    /**
     * 获得自定义属性 并赋值
     */
    private void handleTypedArray(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        mIndicatorWidth = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_width, indicatorSize);
        mIndicatorHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_height, indicatorSize);
        mIndicatorMargin = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_margin, 5);
        mIndicatorSelectedResId = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_selected, R.drawable.gray_radius);
        mIndicatorUnselectedResId = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_unselected, R.drawable.white_radius);
        // Field initializers run before init, so scaleType already holds 1 here as the fallback
        // value.
        scaleType = typedArray.getInt(R.styleable.Banner_image_scale_type, scaleType);
        delayTime = typedArray.getInt(R.styleable.Banner_delay_time, 5000);
        scrollTime = typedArray.getInt(R.styleable.Banner_scroll_time, 800);
        isAutoPlay = typedArray.getBoolean(R.styleable.Banner_is_auto_play, true);

        // The value -1 stands for "not given" in these four title fields, and setTitleStyleUI
        // skips any field left at -1.
        titleBackground = typedArray.getColor(R.styleable.Banner_title_background, -1);
        titleHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_title_height, -1);
        titleTextColor = typedArray.getColor(R.styleable.Banner_title_textcolor, -1);
        titleTextSize = typedArray.getDimensionPixelSize(R.styleable.Banner_title_textsize, -1);
        mLayoutResId = typedArray.getResourceId(R.styleable.Banner_banner_layout, mLayoutResId);
        bannerBackgroundImage = typedArray.getResourceId(R.styleable.Banner_banner_default_image, R.drawable.loading);
        typedArray.recycle();
    }

    /**
     * 设置ViewPager的滚动速度
     */
    private void initViewPagerScroll() {
        // Replaces ViewPager's private mScroller field through reflection so page changes animate
        // over scrollTime milliseconds (800 by default). If this fails, the error is logged and
        // the stock scroller stays in place.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            mScroller = new AdViewScroller(viewPager.getContext());
            mScroller.setDuration(scrollTime);
            scrollerField.set(viewPager, mScroller);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * 设置图片加载器
     */
    private AdView setImageLoader(ViewLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * 设置视频加载器
     */
    private AdView setVideoLoader(ViewLoaderInterface videoLoader) {
        this.videoLoader = videoLoader;
        return this;
    }

    /**
     * 设置图片轮播间隔时间
     */
    private AdView setDelayTime(int time) {
        this.delayTime = time;
        return this;
    }

    /**
     * 设置指示器的位置
     */
    private AdView setIndicatorGravity(int type) {
        // Maps 5 to left, 6 to center and 7 to right, each vertically centered. Any other value
        // leaves gravity unchanged.
        switch (type) {
            case 5:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 6:
                gravity = Gravity.CENTER;
                break;
            case 7:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }
        return this;
    }

    /**
     * 设置ViewPager的Transformer 动画效果
     */
    private AdView setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // newInstance needs an accessible no-argument constructor; any failure is ignored and
            // no transformer is set.
            setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {

        }
        return this;
    }

    /**
     * 设置ViewPager的Transformer 动画效果
     */
    private AdView setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }

    /**
     * 设置预加载页面的个数
     */
    private AdView setOffscreenPageLimit(int limit) {
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(limit);
        }
        return this;
    }

    /**
     * 设置Banner标题集合（与图片数量对应）
     */
    private AdView setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    /**
     * 设置Banner样式
     */
    private AdView setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    /**
     * 设置viewpager是否可以本地滚动
     */
    private AdView setViewPagerIsScroll(boolean isScroll) {
        // Takes effect only in setData, and only together with count > 1.
        this.isScroll = isScroll;
        return this;
    }


    private boolean isPulling = Boolean.FALSE;

    /**
     * While isPulling is true it calls pullMedia every 2 seconds. The first run after the flag is
     * cleared removes the task instead of reposting it.
     */
    private final Runnable pullTask = new Runnable() {
        public void run() {
            if (getIsPulling()) {
                pullMedia();
                handler.postDelayed(pullTask, 2000);
            } else {
                stopPullTask();
            }
        }
    };

    private void stopPullTask() {
        handler.removeCallbacks(pullTask);
    }

    public void setIsPulling(boolean isPull) {
        this.isPulling = isPull;
    }

    public boolean getIsPulling() {
        return this.isPulling;
    }

    private AdCallback adCallback;

    public void setAdCallback(AdCallback callback) {
        this.adCallback = callback;
    }


    /**
     * A registered callback decides what to do about the new media; without one the view pulls at
     * once.
     */
    public void notifyHasMedia() {
        if (adCallback != null) {
            adCallback.hasAdMedias();
        } else {
            pullMedia();
        }
    }

    /**
     * 检测更新MediaList
     */
    public void pullMedia() {
        // Does nothing before activation. When enabled, it shows the defaults while the request
        // for new media runs. When disabled, it stops playback and shows only the defaults.
        boolean isActivated = PreferenceUtils.getBoolean(SPConstants.DEVICE_ACTIVATE, Boolean.FALSE);
        if (isActivated) {
            if (isEnable) {
                playDefAd();
                ApiManagerService.pullMedias(tag);
            } else {
                stopPlay();
                playDefAd();
            }
        }
    }

    public void pullMediaFinished(List<Program> programs) {
        if (getIsVisible()) {
            // The list is stored before any delay, so a delayed switch shows whatever list is
            // stored when it finally runs.
            programList = programs;
            // When the default ad is on screen, the switch to pulled media waits 3 seconds, and
            // only the first result after a default-ad start is delayed. Results arriving while
            // hidden are dropped, and so is a delayed switch once the view has been hidden.
            if (isPlayingDefAd) {
                isPlayingDefAd = false;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (getIsVisible()) {
                            updateAndDisplay();
                        }
                    }
                }, 3000);
            } else {
                // Posted instead of called directly, so the update runs in order with the other
                // jobs queued on the handler.
                handler.post(new Runnable() {
                    public void run() {
                        updateAndDisplay();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the pages and then tells the callback that display has started. Nothing is reported
     * for an empty or null list, or when the first program's source is 6.
     */
    private void updateAndDisplay() {
        update(programList);
        if (adCallback != null) {
            if (programList != null && programList.size() > 0) {
                if (!(programList.get(0).getSource() == 6)) {
                    adCallback.startDisplay();
                }
            }

        }
    }

    public void mediaDisplayFinished(Map data) {
        if (adCallback != null) {
            adCallback.adMediaDisplayFinished(data);
        }
    }

    /**
     * 间隔，一个周期循环完之后需要上报数据
     */
    public boolean allMediaDisplayFinished() {
        if (adCallback != null) {
            return adCallback.allAdMediaDisplayFinished();
        } else {
            return true;
        }
    }

    /**
     * 更新数据
     */
    private void update(List<Program> adList) {
        // Video views are stopped and released before the list is cleared, so players of pages
        // being replaced do not keep running.
        imageUrls.clear();
        releaseVideoViews();
        imageViews.clear();
        indicatorImages.clear();
        programList = adList;
        // A null list fails here, so callers must pass a list.
        this.count = programList.size();
        for (Program program : programList) {
            loadView(program);
        }
        startDisplay();
    }


    /**
     * 根据当前的 programList 重新加载视图并开始展示
     */
    public void start() {
        //设置图片集合
        imageUrls.clear();
        releaseVideoViews();
        imageViews.clear();
        indicatorImages.clear();
        count = programList.size();

        for (Program program : programList) {
            loadView(program);
        }
        startDisplay();
    }

    /**
     * 开始设置非第一次展示的广告
     */
    private AdView startDisplay() {
        // The style UI goes first because it reads count. The pages are built next, and setData
        // then attaches them to the pager and starts the playback task.
        setBannerStyleUI();
        setAdViews();
        setData();
        return this;
    }


    /**
     * 开始播放
     */
    public void startPlay() {
        //开始播放队列
        handler.removeCallbacks(task);
        // Any pending tick is removed first, so at most one playback task is queued. The first
        // check happens one second later.
        handler.postDelayed(task, 1000);
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // 如果在播放视频，则需要释放视频资源
        handler.removeCallbacks(task);
        stopPlayVideo();
    }

    /**
     * 放弃轮播（部分释放资源）
     */
    public void destroy() {
        // The check is stopped only while the device is not activated; after activation the task
        // has already removed itself.
        if (!PreferenceUtils.getBoolean(SPConstants.DEVICE_ACTIVATE, Boolean.FALSE)) {
            stopCheckActivatedTask();
        }
        stopPlay();
        AdInitializer.removeAdView(tag);
        // Clears every remaining handler job, including the pull loop and delayed updates.
        releaseBanner();
    }

    public void activateAdView() {
        bannerNoActivation.setVisibility(GONE);
        bannerDefaultImage.setVisibility(VISIBLE);
        registerTag();
    }

    public void showActivatePage() {
        // Rechecks the flag, so the QR page is not shown if activation happened since the caller
        // looked.
        if (!PreferenceUtils.getBoolean(SPConstants.DEVICE_ACTIVATE, Boolean.FALSE)) {
            setActivationQrCode();
            bannerDefaultImage.setVisibility(GONE);
            bannerNoActivation.setVisibility(VISIBLE);
        }
    }

    /**
     * 初始化显示的view 集合
     */
    private void setAdViews() {
        boolean isActivated = PreferenceUtils.getBoolean(SPConstants.DEVICE_ACTIVATE, Boolean.FALSE);
        // Before activation no pages are built, and setData then attaches the adapter to whatever
        // imageViews already holds.
        if (!isActivated) {
            setActivationQrCode();
            bannerNoActivation.setVisibility(VISIBLE);
            return;
        } else {
            bannerNoActivation.setVisibility(GONE);
        }
        if (programList != null && programList.size() > 0) {
            bannerDefaultImage.setVisibility(GONE);
            initImages();
            Program program;
            //创建 N + 2 个View 用于实现 无限轮播的效果
            for (int i = 0; i <= count + 1; i++) {
                if (i == 0) {
                    program = programList.get(count - 1);
                } else if (i == count + 1) {
                    program = programList.get(0);
                } else {
                    program = programList.get(i - 1);
                }
                // 如果加载的是视频类型，现将视频位置进行收集 便于之后的 ViewPage滑动事件进行处理
                if (program.getContentType().equals(2)) {
                    videoItem.add(i);
                }
                loadView(program);
            }
        } else {
            bannerDefaultImage.setVisibility(VISIBLE);
        }
    }

    // 内容类型：1 图片，2 视频
    private void loadView(Program program) {
        ViewLoaderInterface loader = null;
        View v = null;
        if (program.getContentType().equals(1)) {
            loader = imageLoader;
        } else if (program.getContentType().equals(2)) {
            loader = videoLoader;
        } else if (program.getContentType().equals(3)) {
        }

        if (loader != null) {
            v = loader.createView(context);
        }
        if (loader != null) {
            // The sound flag is read when the view is built, so changing it later affects only
            // pages built afterwards.
            loader.displayView(context, program, v, getIsOpenSound());
        }
        this.imageViews.add(v);
    }


    /**
     * 更新banner样式
     */
    private void updateBannerStyle(int bannerStyle) {
        // Hides every indicator and title and then rebuilds everything through start(), which
        // re-applies visibility for the new style.
        indicator.setVisibility(GONE);
        numIndicator.setVisibility(GONE);
        numIndicatorInside.setVisibility(GONE);
        indicatorInside.setVisibility(GONE);
        bannerTitle.setVisibility(GONE);
        titleView.setVisibility(GONE);
        this.bannerStyle = bannerStyle;
        start();
    }

    /**
     * 设置标题相关UI
     */
    private void setTitleStyleUI() {
        // Throws when the number of titles differs from the number of entries in imageUrls.
        if (titles.size() != imageUrls.size()) {
            throw new RuntimeException("[Banner] --> The number of titles and images is different");
        }
        if (titleBackground != -1) {
            titleView.setBackgroundColor(titleBackground);
        }
        if (titleHeight != -1) {
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight));
        }
        if (titleTextColor != -1) {
            bannerTitle.setTextColor(titleTextColor);
        }
        if (titleTextSize != -1) {
            bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        if (titles != null && titles.size() > 0) {
            bannerTitle.setText(titles.get(0));
            bannerTitle.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        }
    }

    private TextView numIndicator;
    private TextView numIndicatorInside;

    /**
     * 根据banner的样式设置屏幕显示ui
     */
    private void setBannerStyleUI() {
        // Indicators appear only when there is more than one program. Style 1 shows dots, 2 a
        // number, 3 an inner number plus title, 4 dots plus title, and 5 inner dots plus title.
        int visibility = count > 1 ? VISIBLE : GONE;
        switch (bannerStyle) {
            case 1:
                indicator.setVisibility(visibility);
                break;
            case 2:
                numIndicator.setVisibility(visibility);
                break;
            case 3:
                numIndicatorInside.setVisibility(visibility);
                setTitleStyleUI();
                break;
            case 4:
                indicator.setVisibility(visibility);
                setTitleStyleUI();
                break;
            case 5:
                indicatorInside.setVisibility(visibility);
                setTitleStyleUI();
                break;
        }

    }


    private void initImages() {
        // Clears the pages about to be rebuilt. Number styles start their text at "1/count", for
        // example "1/3".
        imageViews.clear();
        if (bannerStyle == 1 ||
                bannerStyle == 4 ||
                bannerStyle == 5) {
            createIndicator();
        } else if (bannerStyle == 3) {
            numIndicatorInside.setText("1/" + count);
        } else if (bannerStyle == 2) {
            numIndicator.setText("1/" + count);
        }
    }

    private void setActivationQrCode() {
        // Serializes a type marker, the stored device id (empty if none is stored) and the local
        // IP as JSON, then encodes it into a 350 px QR bitmap.
        Map<String, String> activateMap = new HashMap<>();
        activateMap.put("type", "activation");
        activateMap.put("deviceId", PreferenceUtils.getString(SPConstants.DEVICE_ID, ""));
        activateMap.put("ip", NetworkUtils.getLocalIpAddress(getContext()));

        // generate QRCode.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(new Gson().toJson(activateMap), 350);

        activationQrCode.setImageBitmap(bitmap);
    }

    // 显示指示器
    private void createIndicator() {
        // Adds one dot per real program with the first one selected. Styles 1 and 4 place the dots
        // in the outer indicator, style 5 in the inner one.
        indicatorImages.clear();
        indicator.removeAllViews();
        indicatorInside.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
            params.leftMargin = mIndicatorMargin;
            params.rightMargin = mIndicatorMargin;
            if (i == 0) {
                imageView.setImageResource(mIndicatorSelectedResId);
            } else {
                imageView.setImageResource(mIndicatorUnselectedResId);
            }
            indicatorImages.add(imageView);
            if (bannerStyle == 1 ||
                    bannerStyle == 4) {
                indicator.addView(imageView, params);
            } else if (bannerStyle == 5) {
                indicatorInside.addView(imageView, params);
            }
        }
    }

    /**
     * Starts on page 1, the first real program.
     */
    private void setData() {
        currentItem = 1;
        // The page listener is added only when the adapter is first created, so repeated rebuilds
        // do not register this view twice.
        if (adapter == null) {
            adapter = new BannerPagerAdapter();
            viewPager.addOnPageChangeListener(this);
        }
        viewPager.setAdapter(adapter);
        viewPager.setFocusable(true);
        viewPager.setCurrentItem(1);
        if (gravity != -1) {
            indicator.setGravity(gravity);
        }
        // Swiping is allowed only when enabled and there is more than one program to move between.
        if (isScroll && count > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }
        startPlay();
    }

    // 轮播事件
    private final Runnable task = new Runnable() {
        public void run() {
            if (count > 0) {
                AdvertiseView cView = (AdvertiseView) imageViews.get(currentItem);
                if (cView.isComplete()) {
                    currentItem = currentItem % (count + 1) + 1;
                    if (currentItem <= count) {
                        if (currentItem == 1) {
                            viewPager.setCurrentItem(currentItem, false);
                            AdvertiseView startPlayView = (AdvertiseView) imageViews.get(currentItem);
                            startPlayView.startPlay();
                        } else {
                            viewPager.setCurrentItem(currentItem);
                            AdvertiseView startPlayView = (AdvertiseView) imageViews.get(currentItem);
                            startPlayView.startPlay();
                        }
                    }
                    // Reports the program that just completed, except when its source is 6.
                    if (!(cView.getProgram().getSource() == 6)) {
                        ApiManagerService.reportAdState(tag, cView.getProgram());
                    }
                }
                // Keeps ticking while within the real pages. Past them, one cycle is done:
                // playback stops and, if the callback agrees, the pull loop starts.
                if (currentItem <= count) {
                    handler.postDelayed(task, 1000);
                } else {
                    // 播放完一个周期回调
                    if (allMediaDisplayFinished()) {
                        setIsPulling(true);
                        handler.post(pullTask);
                    }
                    stopPlay();
                }
            }
        }
    };

    /**
     * 图片轮播适配器
     */
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as stale when the data set changes, so
            // rebuilt lists replace the old views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) imageViews.get(position));
            View view = (View) imageViews.get(position);
            // Only the current page starts playing, and only if it is not playing already.
            // Neighbours created offscreen stay idle.
            if (position == currentItem) {
                AdvertiseView advertiseView = (AdvertiseView) view;
                if (!advertiseView.isPlay()) {
                    advertiseView.startPlay();
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Maps a pager index to a zero-based program index. With count 3, index 0 gives -1 % 3 = -1,
     * corrected to 2, and index 4 gives 0. count must be positive, because zero makes the modulo
     * throw ArithmeticException.
     */
    public int toRealPosition(int position) {
        int realPosition = (position - 1) % count;
        if (realPosition < 0)
            realPosition += count;
        return realPosition;
    }

    @Override
    public void onPageSelected(int position) {
        // Following swipes here lets the playback task continue from the page the user chose.
        currentItem = position;
        if (mOnPageChangeListener != null) {
            int currentPosition = toRealPosition(position);
            // Moving from page count + 1 to page 1 maps to the same real position, so the external
            // listener is not notified twice.
            if (currentRealItem != currentPosition) {
                currentRealItem = currentPosition;
                mOnPageChangeListener.onPageSelected(currentRealItem);
            }
        }


        if (bannerStyle == 1 ||
                bannerStyle == 4 ||
                bannerStyle == 5) {
            // Dots are indexed with (index - 1 + count) % count. With count 3, index 4 lights dot
            // 0 and index 0 lights dot 2.
            indicatorImages.get((lastPosition - 1 + count) % count).setImageResource(mIndicatorUnselectedResId);
            indicatorImages.get((position - 1 + count) % count).setImageResource(mIndicatorSelectedResId);
            lastPosition = position;
        }

        // Folds the copy pages into 1-based numbers for the text. With count 3, index 0 becomes 3
        // and index 4 becomes 1.
        if (position == 0) position = count;
        if (position > count) position = 1;
        switch (bannerStyle) {
            case 1:
                break;
            case 2:
                numIndicator.setText(position + "/" + count);
                break;
            case 3:
                numIndicatorInside.setText(position + "/" + count);
                bannerTitle.setText(titles.get(position - 1));
                break;
            case 4:
                bannerTitle.setText(titles.get(position - 1));
                break;
            case 5:
                bannerTitle.setText(titles.get(position - 1));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
        // At the start of a drag and when scrolling settles, a duplicate edge page is
        // swapped, without animation, for the real page showing the same program, so swiping can
        // go on in both directions.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (currentItem == count + 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (currentItem == 0) {
                    viewPager.setCurrentItem(count, false);
                }
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                if (currentItem == 0) {
                    viewPager.setCurrentItem(count, false);
                } else if (currentItem == count + 1) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // isVisible starts false, so the first VISIBLE change triggers a pull. Hiding stops
        // playback, and pullMediaFinished ignores results while hidden.
        if (visibility == GONE || visibility == INVISIBLE) {
            if (getIsVisible()) {
                setIsVisible(false);
                stopPlay();
            }
        }
        if (visibility == VISIBLE) {
            if (!getIsVisible()) {
                setIsVisible(true);
                pullMedia();
            }
        }
    }

    // 视图退出停止视频资源播放，并释放资源
    private void stopPlayVideo() {
        // 如果在播放视频，则需要释放视频资源
        try {
            // Only the video on the current page is stopped. The size check guards against
            // currentItem pointing past a list that has been rebuilt shorter.
            if (imageViews != null && imageViews.size() > 0 && currentItem < imageViews.size()) {

                AdvertiseView cView = (AdvertiseView) imageViews.get(currentItem);
                if (cView != null && cView instanceof AdIjkVideoView) {
                    AdIjkVideoView ijkVideoView = (AdIjkVideoView) cView;
                    ijkVideoView.stop();
                    ijkVideoView.release();
                }
            }
        } catch (Exception e) {
        }
    }

    // Stops and releases the video views of the pages that are about to be replaced.
    private void releaseVideoViews() {
        for (Object view : imageViews) {
            if (view instanceof AdIjkVideoView) {
                ((AdIjkVideoView) view).stop();
                ((AdIjkVideoView) view).release();
            }
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public void releaseBanner() {
        // A null token removes every pending callback and message on the handler.
        handler.removeCallbacksAndMessages(null);
    }

    private int scaleType = 1;

    private boolean isOpenSound;// 是否开启视频声音

    public boolean getIsOpenSound() {
        return this.isOpenSound;
    }

    public void setIsOpenSound(boolean isOpen) {
        this.isOpenSound = isOpen;
    }

    private boolean isVisible;  // 再次执行后台隐藏，前台显示

    private boolean getIsVisible() {
        return this.isVisible;
    }

    private void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Read by pullMedia on each pull and sent as the screen config in registerTag.
     */
    public void setIsEnable(boolean isEnabled) {
        this.isEnable = isEnabled;
    }

    public boolean getIsEabled() {
        return this.isEnable;
    }
}
