/*
 * Builds the ordered list of vlayout DelegateAdapter.Adapter sections for a home shelf page from a
 * list of BaseShelf records, picking each shelf's body adapter and optional header adapter from
 * its layoutId. The nested enum maps numeric layout ids to named layouts, and createAdapters walks
 * the shelves in order, resolves each one to a layout and emits its header (when it has one)
 * followed by its body. Adapters are cached per creator instance in two maps keyed by shelf id.
 * Repeated calls on the same creator therefore reuse adapter objects and push fresh data into them
 * through setData instead of rebuilding them. The context and click listener given to the
 * constructor are passed to every adapter this class builds, except that ViewAdapter8 receives
 * only the context.
 */
package com.solviro.reader.activity.home.views;

import android.content.Context;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter0;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter1;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter2;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter21;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter22;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter23;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter24;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter25;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter3;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter32;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter33;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter4;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter5;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter6;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter7;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter8;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewAdapterCreator {
    private Context context;
    private OnShelfViewClickListener onShelfViewClickListener;
    /**
     * Body adapters cached by shelf key (shelfId, else shelfName, or the fixed Layout_8 key).
     * Entries live as long as this creator and are never removed here, so a key keeps its adapter
     * across every later createAdapters call.
     */
    private Map<String, DelegateAdapter.Adapter> adapterMap = new HashMap<>();
    /**
     * Header adapters use the same keys as adapterMap but are kept in a separate map, so one shelf
     * can hold both a header and a body adapter under a single key.
     */
    private Map<String, DelegateAdapter.Adapter> adapterHeaderMap = new HashMap<>();

    /**
     * Both values are kept as given and handed into each adapter constructed later; the listener
     * is what those adapters receive for shelf click handling.
     */
    public ViewAdapterCreator(Context context, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.onShelfViewClickListener = onShelfViewClickListener;
    }

    /**
     * Maps the numeric layoutId carried by shelf data to a named layout; des is a readable label
     * and is not read by createAdapters.
     */
    public enum EnumShelfLayoutType {
        Layout_0(0, "书架标题"),
        Layout_1(1, "每行一本，带封面、书名、作者和简介"),
        Layout_2(2, "第一本带封面、书名、作者和简介，剩下的分类和简介"),
        Layout_3(3, "每行四本，带封面和书名"),
        Layout_4(4, "青石用，轮播模式，首页顶部"),
        Layout_5(5, "轮播模式，每页一本大封面书"),
        Layout_6(6, "新青石用，轮播模式，首页顶部"),
        Layout_7(7, "限免打折专用头部"),
        Layout_8(8, "包月头部说明"),
        Layout_21(21, "每行一本，带封面、书名、作者和简介"),
        Layout_22(22, "每行两本，带封面和书名"),
        Layout_23(23, "每行三本，带封面和书名"),
        Layout_24(24, "大横屏封面，每行一本，带封面、书名、作者和简介"),
        Layout_25(25, "轮播，指示器在底部中间,漫画分类（排行 分类 免费 完本）"),
        Layout_26(26,"漫画今日更新"),
        Layout_31(31, "轮播模式，首页顶部"),
        Layout_32(32, "第一行三本，带封面和书名,第二行分类和简介"),
        Layout_33(33, "每行三本，带限免");

        private int value;
        private String des;

        private EnumShelfLayoutType(int value, String des) {
            this.value = value;
            this.des = des;
        }

        public int getValue() {
            return this.value;
        }

        public String getDes() {
            return this.des;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose value matches.
         * For example, getEnum(22) returns Layout_22, and getEnum(9) returns null because no
         * constant has 9; createAdapters turns that null into Layout_1.
         */
        public static ViewAdapterCreator.EnumShelfLayoutType getEnum(int value) {
            ViewAdapterCreator.EnumShelfLayoutType[] types = values();
            int length = types.length;

            for (int index = 0; index < length; ++index) {
                ViewAdapterCreator.EnumShelfLayoutType type = types[index];
                if (type.getValue() == value) {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * Returns one or two adapters per shelf, in shelf order: header first when the layout has one,
     * then the body. A null shelfs list yields an empty list. Elements must be non-null because
     * layoutId is read from each one directly. isRecommend only changes which headers get a
     * divider.
     */
    public List<DelegateAdapter.Adapter> createAdapters(List<BaseShelf> shelfs, boolean isRecommend) {
        List<DelegateAdapter.Adapter> adapters = new LinkedList<>();

        if (shelfs != null) {
            for (int i = 0; i < shelfs.size(); i++) {
                BaseShelf baseShelf = shelfs.get(i);
                EnumShelfLayoutType layoutType = EnumShelfLayoutType.getEnum(baseShelf.layoutId);
                // Unknown ids such as 9 or 27 fall back to Layout_1, so the shelf is still shown
                // as a one-book-per-row list with a ViewAdapter0 header.
                if (layoutType == null) {
                    layoutType = EnumShelfLayoutType.Layout_1;
                }
                DelegateAdapter.Adapter object = null;
                DelegateAdapter.Adapter headerObject = null;
                // The divider is off for the first shelf and on for the rest; with isRecommend the
                // first two are off. Example: for three shelves, i=0,1,2 give false,true,true
                // normally and false,false,true when recommending.
                boolean showHeaderDivider = (i != 0);
                if (isRecommend) {
                    if (i < 2) {
                        showHeaderDivider = false;
                    }
                }

                // Cache key: shelfId when StringUtil.strNotNull accepts it, otherwise shelfName.
                // Two shelves with the same key in one list get the same adapter object, which
                // ends up holding the data of the later shelf.
                String id = StringUtil.strNotNull(baseShelf.shelfId) ? baseShelf.shelfId : baseShelf.shelfName;

                // Each case reads the cached adapter for the key, builds and caches one if absent,
                // or else calls setData with the new shelf. The casts require that a key keep the
                // same layout class across calls; if it changes, the cast throws
                // ClassCastException.
                switch (layoutType) {
                    case Layout_0:
                        // A Layout_0 shelf is a standalone title section, so its ViewAdapter0 is
                        // the body and no header is added.
                        object = adapterMap.get(id);
                        if (object == null) {
                            // showHeaderDivider is passed only at construction; a reused adapter
                            // gets setData(baseShelf) alone, so its divider setting stays as it
                            // was when first built.
                            object = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter0) object).setData(baseShelf);
                        }
                        break;
                    case Layout_1:
                        //每行一本，带封面、书名、作者和简介
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter1(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter1) object).setData(baseShelf);
                        }
                        // Layout_1 gets a ViewAdapter0 title header keyed like the body, so the
                        // title and the list are reused together.
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        break;
                    case Layout_2:
                        //第一本带封面、书名、作者和简介，剩下的分类和简介
                        object = adapterMap.get(id);
                        if (object == null) {
                            object = new ViewAdapter2(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter2) object).setData(baseShelf);
                        }
                        // As in Layout_1, the header is a ViewAdapter0 built with the divider flag
                        // on first sight and refreshed with setData afterwards.
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        // This put runs after either branch, so a header built in this call is in
                        // adapterHeaderMap for the next call.
                        adapterHeaderMap.put(id, headerObject);
                        break;
                    case Layout_3:
                        //每行四本，带封面和书名
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter3(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter3) object).setData(baseShelf);
                        }
                        // Same header pattern as Layout_1: a ViewAdapter0 title above the
                        // four-per-row grid.
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        break;
                    // Layout_4 is a carousel with no header, so only the body is added to the
                    // output for this shelf.
                    case Layout_4:
                        //轮播模式，首页顶部
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter4(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter4) object).setData(baseShelf);
                        }
                        break;
                    // Layout_5 carousel: body only, no header.
                    case Layout_5:
                        //轮播模式，每页一本大封面书
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter5(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter5) object).setData(baseShelf);
                        }
                        break;
                    // Layout_6 carousel: body only, no header.
                    case Layout_6:
                        //轮播模式，首页顶部
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter6(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter6) object).setData(baseShelf);
                        }
                        break;
                    // Layout_7 reuses the ViewAdapter3 grid as its body, but its header is a
                    // ViewAdapter7 rather than ViewAdapter0, and that header takes no divider
                    // flag.
                    case Layout_7:
                        //限免打折专用头部
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter3(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter3) object).setData(baseShelf);
                        }
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter7(context, baseShelf, onShelfViewClickListener);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter7) headerObject).setData(baseShelf);
                        }
                        break;
                    case Layout_8:
                        //包月头部说明
                        id = "monthly_intro";
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter8(context);
                            adapterMap.put(id, object);
                        }
                        break;
                    // Layout_21 body with the standard ViewAdapter0 title header.
                    case Layout_21:
                        //每行一本，带封面、书名、作者和简介
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter21(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter21) object).setData(baseShelf);
                        }
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        break;
                    // Layout_22 two-per-row body with the standard ViewAdapter0 title header.
                    case Layout_22:
                        //每行两本，带封面和书名
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter22(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter22) object).setData(baseShelf);
                        }
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        break;
                    // Layout_23 three-per-row body with the standard ViewAdapter0 title header.
                    case Layout_23:
                        //每行三本，带封面和书名
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter23(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter23) object).setData(baseShelf);
                        }
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        break;
                    // Layout_24 wide-cover body with the standard ViewAdapter0 title header.
                    case Layout_24:
                        //大横屏封面，每行一本，带封面、书名、作者和简介
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter24(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter24) object).setData(baseShelf);
                        }
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        break;
                    // Layout_25 carousel: body only, no header.
                    case Layout_25:
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter25(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter25) object).setData(baseShelf);
                        }
                        break;
                    // Layout_31 uses the same ViewAdapter5 class as Layout_5, but it gets its own
                    // instance under its own key, and no header.
                    case Layout_31:
                        //轮播模式，首页顶部
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter5(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter5) object).setData(baseShelf);
                        }
                        break;
                    case Layout_32:
                        //第一行三本，带封面和书名,第二行分类和简介
                        object = adapterMap.get(id);
                        if (object == null) {
                            object = new ViewAdapter32(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter32) object).setData(baseShelf);
                        }
                        // Header for Layout_32 follows the Layout_2 pattern: it is built or
                        // refreshed here and then stored in adapterHeaderMap after the branch.
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter0(context, baseShelf, onShelfViewClickListener, showHeaderDivider);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter0) headerObject).setData(baseShelf);
                        }
                        // This put runs after either branch, so a header built in this call is
                        // cached for the next call.
                        adapterHeaderMap.put(id, headerObject);
                        break;
                    case
                            Layout_33:
                        //每行三本，带限免
                        object = adapterMap.get(id);

                        if (object == null) {
                            object = new ViewAdapter33(context, baseShelf, onShelfViewClickListener);
                            adapterMap.put(id, object);
                        } else {
                            ((ViewAdapter33) object).setData(baseShelf);
                        }
                        // Layout_33 takes a ViewAdapter7 header, like Layout_7, above its
                        // ViewAdapter33 body.
                        headerObject = adapterHeaderMap.get(id);
                        if (headerObject == null) {
                            headerObject = new ViewAdapter7(context, baseShelf, onShelfViewClickListener);
                            adapterHeaderMap.put(id, headerObject);
                        } else {
                            ((ViewAdapter7) headerObject).setData(baseShelf);
                        }
                        break;
                    // The switch has no case for Layout_26, and a null lookup has already become
                    // Layout_1, so Layout_26 is the only value that reaches this default. It
                    // builds a new ViewAdapter1 on every call, does not cache it, and adds no
                    // header.
                    default:
                        object = new ViewAdapter1(context, baseShelf, onShelfViewClickListener);
                        break;
                }
                // The header is added before the body so that it comes first in the returned list.
                // Layouts without a header leave headerObject null and add only their body.
                if (headerObject != null) {
                    adapters.add(headerObject);
                }
                adapters.add(object);
            }
        }
        // A new LinkedList is returned on each call, but the adapters inside it are the same
        // objects held in the two cache maps.
        return adapters;
    }

}
