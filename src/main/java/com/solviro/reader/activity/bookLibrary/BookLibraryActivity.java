/*
 * Book library screen that lists books in BookLibraryFragment and filters them from a right-side
 * drawer of radio groups. Eight string fields hold the current filter values; onCheckedChanged
 * updates them as buttons change, and createUrl formats them into the "/book/all" query. The
 * fragment gets a new URL when it is created, again after the "free" and "finish" intent extras
 * preset filters, and on any click routed to the default branch of onClick, such as the drawer's
 * OK button, where it also reloads from the network. Closing the drawer scrolls the filter list
 * back to the top.
 */
package com.solviro.reader.activity.bookLibrary;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.dic.EnumBookSortType;
import com.solviro.reader.view.RadioGroup;

public class BookLibraryActivity extends BaseFragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, DrawerLayout.DrawerListener {
	/**
	 * These defaults equal what the matching "all" buttons write in onCheckedChanged, so an
	 * untouched drawer and an all-"all" drawer produce the same URL.
	 */
	String sort = "0";
	String publish = "";
	String words = "-1";
	String order = "0";
	String update = "-1";
	String free = "";
	String finish = "";
	String packet = "";

	private BookLibraryFragment bookLibraryFragment;

	private View rootView;
	private View toolBar;

	public DrawerLayout drawerLayout;
	// 右侧抽屉
	private RelativeLayout rightLayout;
	private ScrollView scrollView;
	private Button okButton;

	private RadioGroup sortRadioGroup;
	private RadioGroup publishStateRadioGroup;
	private RadioGroup wordsRadioGroup;
	private RadioGroup orderRadioGroup;
	private RadioGroup updateRadioGroup;
	private RadioGroup freeRadioGroup;
	private RadioGroup finishRadioGroup;
	private RadioGroup packetRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBar(true);
		setContentView(R.layout.activity_book_library);

		rootView = findViewById(R.id.root);
		toolBar = findViewById(R.id.toolbar);

		// Only the filter icon in the toolbar is wired here; it toggles the drawer.
		if (toolBar != null) {
			View filterView = toolBar.findViewById(R.id.img_filter);
			filterView.setOnClickListener(this);
		}
		setToolBarHeight(rootView, toolBar, "书库");

		// 加载书库信息
		bookLibraryFragment = (BookLibraryFragment) getSupportFragmentManager()
				.findFragmentByTag(BookLibraryFragment.class.getSimpleName());
		// A fragment found by tag after recreation is reused. Its URL is built from the fields
		// once the free and finish extras below are read.
		if (bookLibraryFragment == null) {
			bookLibraryFragment = new BookLibraryFragment();
			bookLibraryFragment.setUrl(createUrl());
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_library, bookLibraryFragment,
							BookLibraryFragment.class.getSimpleName())
					.commitAllowingStateLoss();
		}

		/*
		 * ------------------------右侧筛选---------------------
		 */
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
		// A transparent scrim keeps the content behind the open drawer from being dimmed.
		drawerLayout.setScrimColor(ContextCompat.getColor(this,
				R.color.transparent));

		rightLayout = (RelativeLayout) findViewById(R.id.right_drawer_layout);
		okButton = (Button) rightLayout.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		scrollView = (ScrollView) rightLayout.findViewById(R.id.scroll);
		sortRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_sort);
		publishStateRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_publishState);
		wordsRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_words);
		orderRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_order);
		updateRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_update);
		freeRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_free);
		finishRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_finish);
		packetRadioGroup = (RadioGroup) rightLayout
				.findViewById(R.id.radioGroup_packet);

		sortRadioGroup.setOnCheckedChangeListener(this);
		publishStateRadioGroup.setOnCheckedChangeListener(this);
		wordsRadioGroup.setOnCheckedChangeListener(this);
		orderRadioGroup.setOnCheckedChangeListener(this);
		updateRadioGroup.setOnCheckedChangeListener(this);
		freeRadioGroup.setOnCheckedChangeListener(this);
		finishRadioGroup.setOnCheckedChangeListener(this);
		packetRadioGroup.setOnCheckedChangeListener(this);

		drawerLayout.setDrawerListener(this);

		// "true" checks rbtn_free_1 and "false" checks rbtn_free_2, after the "all" button is
		// unchecked; any other or missing value leaves free empty and the group unchanged.
		String argfree = getIntent().getStringExtra("free");
		if ("true".equals(argfree)) {
			free = getIntent().getStringExtra("free");
			RadioButton radioButton = (RadioButton) rightLayout
					.findViewById(R.id.rbtn_free_all);
			radioButton.setChecked(false);
			freeRadioGroup.check(R.id.rbtn_free_1);
		} else if ("false".equals(argfree)) {
			free = getIntent().getStringExtra("free");
			RadioButton radioButton = (RadioButton) rightLayout
					.findViewById(R.id.rbtn_free_all);
			radioButton.setChecked(false);
			freeRadioGroup.check(R.id.rbtn_free_2);
		}

		// A "false" finish extra checks rbtn_finish_2, any other non-null one checks rbtn_finish_1,
		// while finish holds the extra's text as given.
		if (getIntent().getStringExtra("finish") != null) {
			RadioButton radioButton = (RadioButton) rightLayout
					.findViewById(R.id.rbtn_finish_all);
			radioButton.setChecked(false);
			finishRadioGroup.check("false".equals(getIntent().getStringExtra("finish"))
					? R.id.rbtn_finish_2 : R.id.rbtn_finish_1);
			finish = getIntent().getStringExtra("finish");
		}
		// Rebuilt here so the URL includes the free and finish values read from the intent; before
		// this the fragment holds the default URL or the one it kept across recreation.
		bookLibraryFragment.setUrl(createUrl());
	}

	/**
	 * Toggles the drawer: closes it when open, opens it otherwise.
	 */
	public void openRightLayout() {
		if (drawerLayout.isDrawerOpen(rightLayout)) {
			drawerLayout.closeDrawer(rightLayout);
		} else {
			drawerLayout.openDrawer(rightLayout);
		}
	}

	/**
	 * 点击事件处理
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_filter:
			openRightLayout();
			System.out.println("点击分类");
			break;
		case R.id.img_toolbar_back:
			finish();
			break;
		// Any other click closes the drawer, rebuilds the URL from the current fields and makes
		// the fragment reload.
		default:
			drawerLayout.closeDrawer(rightLayout);
			bookLibraryFragment.setUrl(createUrl());
			bookLibraryFragment.loadDataFromNet();
			// 加载新数据
			break;
		}
	}

	private String createUrl() {
		// With the defaults this yields
		// "/book/all?sort=0&publication=&words=-1&updateDay=-1&free=&finish=&hasHongBao=&group=0&order=0";
		// group is always 0, and packet fills hasHongBao.
		String format = "/book/all?sort=%s&publication=%s&words=%s&updateDay=%s&free=%s&finish=%s&hasHongBao=%s&group=0&order=%s";
		return String.format(format, sort, publish, words, update, free,
				finish, packet, order);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The sort value comes from the checked button's label text, matched through
		// EnumBookSortType.getEnumByName; a label with no match sets sort to "0".
		if (group.getId() == R.id.radioGroup_sort) {
			RadioButton sortBtn = (RadioButton) findViewById(checkedId);
			EnumBookSortType sortType = EnumBookSortType
					.getEnumByName(sortBtn.getText().toString().trim());
			if (sortType != null) {
				sort = sortType.getValue() + "";
			} else {
				sort = 0 + "";
			}
		} else {
			// All other groups share one switch on the button id, so each id maps to exactly one
			// field; the update buttons give 3, 7, 15 and 30 for updateDay, and rbtn_words_4 gives
			// "5". An id not listed, such as a cleared group, leaves every field unchanged.
			switch (checkedId) {
			case R.id.rbtn_publish_all:
				publish = "";
				break;
			case R.id.rbtn_publish_1:
				publish = "true";
				break;
			case R.id.rbtn_publish_2:
				publish = "false";
				break;
			case R.id.rbtn_words_all:
				words = "-1";
				break;
			case R.id.rbtn_words_1:
				words = "1";
				break;
			case R.id.rbtn_words_2:
				words = "2";
				break;
			case R.id.rbtn_words_3:
				words = "3";
				break;
			case R.id.rbtn_words_4:
				words = "5";
				break;
			case R.id.rbtn_order_all:
				order = "0";
				break;
			case R.id.rbtn_order_1:
				order = "1";
				break;
			case R.id.rbtn_order_2:
				order = "2";
				break;
			case R.id.rbtn_order_3:
				order = "3";
				break;
			case R.id.rbtn_order_4:
				order = "4";
				break;
			case R.id.rbtn_order_6:
				order = "6";
				break;
			case R.id.rbtn_update_all:
				update = "-1";
				break;
			case R.id.rbtn_update_1:
				update = "3";
				break;
			case R.id.rbtn_update_2:
				update = "7";
				break;
			case R.id.rbtn_update_3:
				update = "15";
				break;
			case R.id.rbtn_update_4:
				update = "30";
				break;
			case R.id.rbtn_free_all:
				free = "";
				break;
			case R.id.rbtn_free_1:
				free = "true";
				break;
			case R.id.rbtn_free_2:
				free = "false";
				break;
			case R.id.rbtn_finish_all:
				finish = "";
				break;
			case R.id.rbtn_finish_1:
				finish = "true";
				break;
			case R.id.rbtn_finish_2:
				finish = "false";
				break;
			case R.id.rbtn_packet_all:
				packet = "";
				break;
			case R.id.rbtn_packet_1:
				packet = "true";
				break;
			case R.id.rbtn_packet_2:
				packet = "false";
				break;
			}
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerOpened(View drawerView) {

	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Resetting the scroll on close makes the next opening of the drawer start at the top of
		// the filter list.
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}
}
