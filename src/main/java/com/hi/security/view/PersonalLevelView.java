/*
 * Shows experience progress across a sliding window of three levels, using the ascending
 * thresholds from LevelConfig.getLevelExps(). setCurExp stores the experience, and refresh then
 * derives the current level, picks a window of four thresholds around it, labels the three level
 * slots and caches the window's experience span. onLayout places the three slot containers along
 * the bar in proportion to their thresholds. onDraw draws a faint track in four pieces and fills
 * the three middle ones in white according to displayExp. displayExp either follows curExp
 * directly or is counted up once from zero by startProgressAnim, and as the fill covers a slot its
 * badge switches and plays a bounce-in animation.
 */
package com.hi.security.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hi.security.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger2;
import unnamed.DisplayUtil;
import unnamed.ViewFinder;
import unnamed.LevelConfig;

public class PersonalLevelView extends RelativeLayout{

	private TextView levelName1;
	private TextView levelName2;
	private TextView levelName3;
	
	private TextView levelText1;
	private TextView  levelText2;
	private TextView levelText3;
	
	private ImageView levelIcon1;
	private ImageView levelIcon2;
	private ImageView levelIcon3;
	
	private RelativeLayout levelContainer1;
	private RelativeLayout levelContainer2;
	private RelativeLayout levelContainer3;
	
	private TextView expText;
	private LinearLayout expTextLayout;
	
	/**
	 * Drawables for the three slots' unlocked badges, indexed by slot position 0 to 2 rather than
	 * by absolute level.
	 */
	private List<Integer> levelIconRes;
	/**
	 * Keys are absolute level indices whose badge swap and bounce animation have already run;
	 * entries are only added, so each one animates at most once for this view's lifetime.
	 */
	private SparseBooleanArray shownLevels;
	
	/**
	 * Indices into the threshold list; after refresh the window covers four thresholds,
	 * windowEndLevel being windowStartLevel plus 3, and slot p marks threshold windowStartLevel +
	 * p + 1.
	 */
	private int windowStartLevel;
	private int windowEndLevel;
	
	private int curLevel;
	/**
	 * curExp is the stored experience; displayExp is what onDraw fills to, and it lags behind
	 * curExp until the count-up animation runs.
	 */
	private int curExp;
	private int displayExp;
	/**
	 * Experience between the window's first and last thresholds, set by computeLevelRange and used
	 * as the divisor for mark and label positions.
	 */
	private int levelRange;
	
	private View expProgressBar;
	private int progressBarWidth;
	private Paint linePaint;
	private int[] location;
	private RelativeLayout rootLayout;
	private int lineColor;
	private int whiteColor;
	
	/**
	 * Set once the count-up has started; while true, setCurExp copies new experience straight into
	 * displayExp.
	 */
	private boolean progressAnimShown;
	private int lastReachedIndex;
	
	public PersonalLevelView(Context context) {
		super(context);
		init();
	}

	public PersonalLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PersonalLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PersonalLevelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.layout_level, this);
		bindViews();
		curExp = 0;
		curLevel = 0;
		
		levelIconRes = new ArrayList<>();
		levelIconRes.add(R.drawable.icon_level_1);
		levelIconRes.add(R.drawable.icon_level_2);
		levelIconRes.add(R.drawable.icon_level_3);
		
		shownLevels = new SparseBooleanArray();
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A RelativeLayout, as a ViewGroup, skips onDraw by default; clearing this flag lets the
		// track and fill be drawn.
		setWillNotDraw(false);
		
		location = new int[2];
		
		lineColor = getResources().getColor(android.R.color.black);
		whiteColor = getResources().getColor(R.color.white);
		
		progressAnimShown = false;
		lastReachedIndex = -1;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child references are bound in init and again here once this view finishes inflating
		// from XML. Every other method assumes they are bound.
		bindViews();
	}
	
	private void bindViews(){
		levelContainer1 = ViewFinder.find(this, R.id.rl_level_container_1);
		levelContainer2 = ViewFinder.find(this, R.id.rl_level_container_2);
		levelContainer3 = ViewFinder.find(this, R.id.rl_level_container_3);
		
		levelIcon1 = ViewFinder.find(this, R.id.rl_level_container_1_icon);
		levelIcon2 = ViewFinder.find(this, R.id.rl_level_container_2_icon);
		levelIcon3 = ViewFinder.find(this, R.id.rl_level_container_3_icon);
		
		levelText1 = ViewFinder.find(this, R.id.rl_level_container_1_text);
		levelText2 = ViewFinder.find(this, R.id.rl_level_container_2_text);
		levelText3 = ViewFinder.find(this, R.id.rl_level_container_3_text);
		
		levelName1 = ViewFinder.find(this, R.id.rl_level_container_1_name);
		levelName2 = ViewFinder.find(this, R.id.rl_level_container_2_name);
		levelName3 = ViewFinder.find(this, R.id.rl_level_container_3_name);
		
		expProgressBar = ViewFinder.find(this, R.id.pgb_level_exp_progress);
		
		expText = ViewFinder.find(this, R.id.tv_progress_exp);
		expTextLayout = ViewFinder.find(this, R.id.ll_progress_exp_text);
		
		rootLayout = ViewFinder.find(this, R.id.rl_level_root);
	}
	
	/**
	 * Runs at most once until resetProgressAnim is called, animating displayExp from 0 to the
	 * curExp read at start over one second and redrawing on every frame so the fill and label
	 * grow.
	 */
	public void startProgressAnim(){
		if(progressAnimShown){
			Logger2.debug("yyyy", "mHasShowProgressAnim is true");
		}else{
			Logger2.debug("yyyy", "startProgressAnim");
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, curExp);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					displayExp = (Integer) animator.getAnimatedValue();
					invalidate();
				}
			});
			valueAnimator.setDuration(1000);
			valueAnimator.start();
			progressAnimShown = true;
		}
	}
	
	/**
	 * Once exp above the window start reaches or passes the whole window span, the label is pinned just past the third
	 * icon (5 px inside). Otherwise it is centred on pos, moved into the label parent's
	 * coordinates.
	 */
	private void moveExpText(int exp , float pos){
		lastReachedIndex = exp;
		// For example, with the window starting at threshold 100 and levelRange 500, exp 600 gives
		// (600 - 100) / 500 = 1.0 and the label is pinned, while exp 350 gives 0.5 and the label
		// follows pos.
		if((exp - LevelConfig.getLevelExps().get(windowStartLevel)) * 1.0f / levelRange >= 1.0f){
			float right = expProgressBar.getX() + expProgressBar.getWidth() + levelIcon3.getWidth() - 2*levelIcon3.getPaddingLeft();
			right -= 5.0f;
			expTextLayout.setX(right);
		}else{
			float right = pos - expTextLayout.getWidth()/2 - ((ViewGroup)expTextLayout.getParent()).getX();
			expTextLayout.setX(right);
		}
		expText.setText(String.valueOf(exp));
	}
	
	public void resetProgressAnim(){
		progressAnimShown = false;
	}

	private void animateIn(View icon){
		ScaleAnimation scaleAnim = new ScaleAnimation(1.7f, 1.0f, 1.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnim.setInterpolator(new BounceInterpolator());
		scaleAnim.setDuration(1000);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f , 1.0f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(1000);
		
		AnimationSet animationSet = new android.view.animation.AnimationSet(false);
		animationSet.addAnimation(scaleAnim);
		animationSet.addAnimation(alphaAnimation);
		icon.startAnimation(animationSet);
	}
	
	/**
	 * Before the count-up has started, displayExp is left unchanged, so the fill keeps its old
	 * extent until startProgressAnim counts up to the new value.
	 */
	public void setCurExp(int exp){
		this.curExp = exp;
		if(progressAnimShown){
			displayExp = exp;
		}
		refresh();
	}
	
	/**
	 * The order is required: the window depends on curLevel, and the slot texts and levelRange
	 * depend on the window. The label shows curExp here, but drawLevelSegment later overwrites it
	 * with displayExp.
	 */
	public void refresh(){
		updateCurLevel();
		updateWindow();
		updateLevelTexts();
		computeLevelRange();
		expText.setText(String.valueOf(curExp));
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		// Each of the first three pieces is drawn as a faint track and then overlaid by
		// drawLevelSegment, which leaves the paint white and opaque, so colour and alpha are set
		// again before every track piece.
		super.onDraw(canvas);
		//第1段
		linePaint.setStrokeWidth(DisplayUtil.dpToPx(4.0f, getContext()));
		linePaint.setColor(lineColor);
		linePaint.setAlpha(19);
		
		// The track starts at the bar's X inside its parent plus the parent's and the root
		// layout's X, and its Y uses only the bar's and its parent's offsets.
		float startX = ((ViewGroup)expProgressBar.getParent()).getX() + expProgressBar.getX();
		startX += rootLayout.getX();
		float endX = levelIcon1.getX();
		endX = endX + ((ViewGroup)levelIcon1.getParent().getParent()).getX();
		// Each track piece ends at the left padding edge of the next icon, so the line meets the
		// icon's content rather than its bounds.
		endX += rootLayout.getX() + levelIcon1.getPaddingLeft();
		float startY = expProgressBar.getY() +  ((ViewGroup)expProgressBar.getParent()).getY();
		canvas.drawLine(startX, startY, endX, startY, linePaint);
		drawLevelSegment(0, startX, endX, startY, canvas);
		//第2段
		linePaint.setColor(lineColor);
		linePaint.setAlpha(19);
			
		// The next piece starts at the previous icon's right content edge, which is its left
		// content edge plus its width minus both paddings.
		startX = endX + levelIcon1.getWidth() - levelIcon1.getPaddingRight() - levelIcon1.getPaddingLeft();
		endX = levelIcon2.getX();
		endX += ((ViewGroup)levelIcon2.getParent().getParent()).getX() + rootLayout.getX();
		endX += levelIcon2.getPaddingLeft();
		canvas.drawLine(startX, startY, endX, startY, linePaint);
		drawLevelSegment(1, startX, endX, startY, canvas);
		//第3段
		linePaint.setColor(lineColor);
		linePaint.setAlpha(19);
		
		startX = endX + levelIcon2.getWidth() - levelIcon2.getPaddingRight() - levelIcon2.getPaddingLeft();
		endX = levelIcon3.getX();
		endX =  endX + ((ViewGroup)levelIcon3.getParent().getParent()).getX()  + rootLayout.getX();
		endX += levelIcon3.getPaddingLeft();
		canvas.drawLine(startX, startY, endX, startY, linePaint);
		drawLevelSegment(2, startX, endX, startY, canvas);
		//最后一段直线
		linePaint.setColor(lineColor);
		linePaint.setAlpha(19);
		
		startX =  endX + levelIcon3.getWidth() - levelIcon3.getPaddingRight() - levelIcon3.getPaddingLeft();
		// The last piece runs from the third icon to the view's right edge and gets no fill,
		// because the window has no threshold beyond it.
		endX = getWidth();
		canvas.drawLine(startX, startY, endX, startY, linePaint);
	}
	
	/**
	 * Fills the piece in proportion to displayExp between thresholds windowStartLevel +
	 * levelOffset and the next one; for example, thresholds 100 and 300 with displayExp 200 on a
	 * piece from 40 to 140 px give 0.5 and a fill to 90 px. Segments run left to right and each
	 * reached one moves the label, so it ends at the furthest filled point, while a segment
	 * starting above displayExp draws nothing.
	 */
	private void drawLevelSegment(int levelOffset , float startX , float endX , float y , Canvas canvas){
		List<Integer> levelConfig = LevelConfig.getLevelExps();
		int startExp = levelConfig.get(windowStartLevel + levelOffset);
		int endExp = levelConfig.get(windowStartLevel + levelOffset + 1);
		
		linePaint.setColor(whiteColor);
		linePaint.setAlpha(255);
		if(displayExp < endExp && displayExp >= startExp){
			int expOffset = displayExp - startExp;
			if(expOffset < 0){
				expOffset = 0;
			}
			float progressEndX = startX + (expOffset*1.f/(endExp - startExp)) * (endX - startX);
			canvas.drawLine(startX, y, progressEndX, y, linePaint);
			moveExpText(displayExp , progressEndX);
		}else if(displayExp >= endExp){//满格
			canvas.drawLine(startX, y, endX, y, linePaint);
			// A full segment updates and animates the badge at its right end only the first time,
			// tracked in shownLevels under the segment's start index.
			if(LevelConfig.getLevelExps().get(windowStartLevel + levelOffset) <= displayExp && !shownLevels.get(windowStartLevel + levelOffset, false)){
				shownLevels.put(windowStartLevel + levelOffset, true);
				updateLevelBadge(levelOffset);
				animateIn(getLevelIcon(levelOffset));
			}
			moveExpText(displayExp , endX);
		}
	}
	
	/**
	 * For example, window thresholds 100 and 600 give levelRange 500.
	 */
	private void computeLevelRange(){
		int start = LevelConfig.getLevelExps().get(windowEndLevel);
		start = start - LevelConfig.getLevelExps().get(windowStartLevel);
		levelRange = start;
	}
	
	/**
	 * Slot p gets LV followed by the absolute index windowStartLevel + p + 1, and that level's
	 * threshold as its text.
	 */
	private void updateLevelTexts(){
		int level = windowStartLevel + 1;
		int offset = 0;
		for(int i=level;i<=windowEndLevel;i++){
			TextView levelName = getLevelName(offset);
			levelName.setText("LV" + i);
			
			TextView levelText = getLevelText(offset);
			if(levelText != null){
				levelText.setText(String.valueOf(LevelConfig.getLevelExps().get(i)));
			}
			offset++;
		}
	}
	
	/**
	 * A slot counts as locked while windowStartLevel + levelPos exceeds curLevel; an unlocked slot
	 * shows its own badge, hides its threshold text and switches its name background. For example,
	 * window start 2, slot 1 and curLevel 3 give 3, which is unlocked.
	 */
	private void updateLevelBadge(int levelPos){
		int levelIconRes;
		TextView levelNameView = getLevelName(levelPos);
		if(windowStartLevel + levelPos > curLevel){//未解锁
			levelIconRes = R.drawable.icon_level_default;
			levelNameView.setBackgroundResource(R.drawable.bkg_level_off);
		}else{//已解锁
			levelIconRes = getLevelIconRes(levelPos);
			getLevelText(levelPos).setVisibility(View.GONE);
			levelNameView.setBackgroundResource(R.drawable.bkg_level_on);
		}
		levelNameView.setText("LV" + (windowStartLevel + levelPos + 1));
		
		ImageView levelIcon = getLevelIcon(levelPos);
		if(levelIcon != null){
			levelIcon.setImageResource(levelIconRes);
		}
	}	
	
	@Override
	protected void onLayout(boolean changed , int l , int t , int r , int b){
		super.onLayout(changed, l, t, r, b);
		layoutLevelMarks();
	}
	
	/**
	 * Slot positions 0 to 2 map to the three bound views, and any other value returns null.
	 */
	private TextView getLevelText(int levelPos){
		TextView levelText = null;
		switch(levelPos){
		case 0:
			levelText = levelText1;
			break;
		case 1:
			levelText = levelText2;
			break;
		case 2:
			levelText = levelText3;
			break;
		}
		return levelText;
	}
	
	private TextView getLevelName(int levelPos){
		TextView levelName = null;
		switch(levelPos){
		case 0:
			levelName = levelName1;
			break;
		case 1:
			levelName = levelName2;
			break;
		case 2:
			levelName = levelName3;
			break;
		}
		return levelName;
	}
	
	/**
	 * Positions outside 0 to 2 throw, since the list holds three entries.
	 */
	private int getLevelIconRes(int levelPos){
		return levelIconRes.get(levelPos);
	}
	
	private ImageView getLevelIcon(int levelPos){
		ImageView imageView = null;
		switch(levelPos){
		case 0:
			imageView = levelIcon1;
			break;
		case 1:
			imageView = levelIcon2;
			break;
		case 2:
			imageView = levelIcon3;
			break;
		}
		return imageView;
	}
	
	/**
	 * Each mark sits at (threshold minus the window start threshold)/levelRange of the bar width minus two container widths. It is
	 * also shifted by one container width per earlier slot so the marks do not overlap. For
	 * example, 300/600 on a 500 px usable width gives 250 px.
	 */
	private void layoutLevelMarks(){
		List<Integer> config = LevelConfig.getLevelExps();
		int levelPos = 0;
		for(int i=windowStartLevel + 1;i<=windowEndLevel;i++){
			RelativeLayout levelContainer = getLevelContainer(levelPos);
			int expRequired = config.get(i) - config.get(windowStartLevel);
			float expPercent = expRequired * 1.f / levelRange;
			// Recomputed per slot from that slot's container width; with the shift of up to two
			// widths, a bar of 600 px and containers of 50 px put the third slot at 100% at the
			// bar's X plus 500 + 100 = 600 px.
			progressBarWidth = expProgressBar.getWidth() - 2*levelContainer.getWidth();
			int markOffset = (int) (expPercent * progressBarWidth);
			
			int left =  (int) expProgressBar.getX() + markOffset + levelContainer.getWidth() * levelPos;
			levelContainer.setX(left);
			levelPos++;
		}
	}
	
	private RelativeLayout getLevelContainer(int levelPos){
		RelativeLayout layout = null;
		switch(levelPos){
		case 0:
			layout = levelContainer1;
			break;
		case 1:
			layout = levelContainer2;
			break;
		case 2:
			layout = levelContainer3;
			break;
		}
		return layout;
	}
	
	/**
	 * Keeps curLevel inside a four-threshold window that normally starts one level below it. With
	 * ten thresholds, curLevel 5 gives 4 to 7, curLevel 8 gives 6 to 9, and curLevel 0 or 1 gives
	 * 0 to 3. The threshold list needs at least four entries for these indices to exist.
	 */
	private void updateWindow(){
		if(curLevel - 1 <= 0){
			windowStartLevel = 0;
			windowEndLevel = windowStartLevel + 3;
		}else if(curLevel + 2 >= LevelConfig.getLevelExps().size()){
			windowEndLevel = LevelConfig.getLevelExps().size() - 1;
			windowStartLevel = windowEndLevel - 3;
		}else{
			windowStartLevel = curLevel - 1;
			windowEndLevel = curLevel + 2;
		}
	}
	
	/**
	 * Scans the ascending thresholds and stops at the first one above curExp, so curLevel is the
	 * last one reached; thresholds 0, 100, 300, 600 with 350 exp give 2, and exp below the first
	 * threshold gives 0.
	 */
	private void updateCurLevel(){
		List<Integer> config = LevelConfig.getLevelExps();
		int maxLevel = 0;
		for(int i=0;i<config.size();i++){
			if(curExp >= config.get(i)){
				maxLevel = i;
			}else{
				break;
			}
		}
		curLevel = maxLevel;
	}
	
	/**
	 * 获取当前等级
	 */
	public int getCurLevel(){
		return curLevel;
	}
	/**
	 * 获取显示范围的结束等级
	 */
	public int getEndLevel(){
		return windowEndLevel;
	}
	
	/**
	 * 获取当前经验
	 */
	public int getCurExp(){
		return this.curExp;
	}
	
	/**
	 * 获取升级需要的经验值
	 */
	public int getNextExp(){
		// The target level is capped at windowEndLevel and a negative result becomes 0. At the top
		// level curLevel equals windowEndLevel, so the target is the current level's own threshold
		// and the answer is 0.
		int nextLevel = 0;
		if(curLevel + 1 > windowEndLevel){
			nextLevel = windowEndLevel;
		}else{
			nextLevel = curLevel + 1;
		}
		int nextLevelExp = LevelConfig.getLevelExps().get(nextLevel);
		int needExp = nextLevelExp - curExp;
		if(needExp < 0){
			needExp = 0;
		}
		return needExp;
	}
}
