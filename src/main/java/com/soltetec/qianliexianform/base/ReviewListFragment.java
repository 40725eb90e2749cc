package com.soltetec.qianliexianform.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soltetec.qianliexianform.R;
import com.soltetec.qianliexianform.http.ApiException;
import com.soltetec.qianliexianform.utils.tool.RxUtils;
import com.soltetec.qianliexianform.utils.tool.ToastUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A paged list in a pull-to-refresh RecyclerView. Once the view exists it calls getBundle and
 * loads page mCurrentPage (1 unless getBundle changed it). getServiceData asks the server for page
 * mCurrentPage; the answer is parsed into mPageClass (or, without one, into a list of mClass),
 * getData takes the rows out of it and doSomethingWithData prepares them on the main thread.
 * A page with fewer than mPageSize rows ends load-more. Written in Java so that subclasses may
 * override with nullable or non-null parameter types alike.
 */
public abstract class ReviewListFragment<T, P> extends BaseBindingFragment {
    public BaseQuickAdapter<T, BaseViewHolder> mAdapter;
    protected RecyclerView mRecyclerView;
    protected int mCurrentPage = 1;
    protected int mPageSize = 10;
    protected Class<T> mClass;
    protected Class<P> mPageClass;
    private SwipeRefreshLayout refreshLayout;
    private Disposable loading;
    private boolean firstLoaded;

    public ReviewListFragment() {
        super(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        refreshLayout.setId(R.id.swipeRefreshLayout);
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setId(R.id.recyclerView);
        refreshLayout.addView(mRecyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return refreshLayout;
    }

    @Override
    public void initView() {
        getBundle(getArguments());
        mAdapter = enableMultiAdapter() ? multiAdapter() : singleAdapter();
        BaseLoadMoreModule loadMore = mAdapter.getLoadMoreModule();
        loadMore.setOnLoadMoreListener(this::loadMoreData);
        loadMore.setEnableLoadMore(isOpenLoadMore());
        loadMore.setAutoLoadMore(isNeedLoadDataAuto());
        OnItemClickListener click = onItemClick();
        if (click != null) {
            mAdapter.setOnItemClickListener(click);
        }
        OnItemChildClickListener childClick = onItemChildClick();
        if (childClick != null) {
            mAdapter.setOnItemChildClickListener(childClick);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        initRecyclerView(mRecyclerView);
        refreshLayout.setOnRefreshListener(this::refreshData);
    }

    @Override
    public void initData() {
        refreshPageData(mCurrentPage);
    }

    @Override
    public void initListener() {
    }

    private BaseQuickAdapter<T, BaseViewHolder> singleAdapter() {
        return new BaseLoadMoreAdapter<T, BaseViewHolder>(initItemLayout(), null) {
            @Override
            protected void convert(BaseViewHolder holder, T item) {
                initHolder(holder, item);
            }
        };
    }

    private BaseQuickAdapter<T, BaseViewHolder> multiAdapter() {
        BaseLoadmoreDelegateMultiAdapter<T, BaseViewHolder> adapter = new BaseLoadmoreDelegateMultiAdapter<T, BaseViewHolder>() {
            @Override
            protected void convert(BaseViewHolder holder, T item) {
                initHolder(holder, item);
            }
        };
        BaseMultiTypeDelegate<T> delegate = new BaseMultiTypeDelegate<T>() {
            @Override
            public int getItemType(List<? extends T> data, int position) {
                return initItemType(data.get(position));
            }
        };
        registerItemType(delegate);
        adapter.setMultiTypeDelegate(delegate);
        return adapter;
    }

    /** Pull-to-refresh style: the spinner shows and page 1 replaces the list. */
    public void startRefresh() {
        refreshLayout.setRefreshing(true);
        refreshData();
    }

    /** Page 1 replaces the list. */
    public void refreshData() {
        load(1, true);
    }

    /** Page `page` replaces the list, with the refresh spinner (the pager's arrows and picker). */
    protected void refreshPageData(int page) {
        refreshLayout.setRefreshing(true);
        load(page, true);
    }

    /** Page `page` replaces the list, without the spinner. */
    protected void loadExactPageData(int page) {
        load(page, true);
    }

    /** Appends the page after the one the last row came from. */
    private void loadMoreData() {
        List<T> data = mAdapter.getData();
        int last = data.isEmpty() ? 0 : getCurrPage(data.get(data.size() - 1));
        load((last > 0 ? last : mCurrentPage) + 1, false);
    }

    @SuppressWarnings("unchecked")
    private void load(int page, boolean replace) {
        int before = mCurrentPage;
        mCurrentPage = page;
        if (loading != null) {
            loading.dispose();
        }
        Observable<String> source = getServiceData().subscribeOn(Schedulers.io());
        Observable<P> pages = mPageClass == null
                ? source.compose(RxUtils.INSTANCE.rxTranslate2List(mClass)).map(list -> (P) list)
                : source.compose(RxUtils.INSTANCE.rxTranslate2Bean(mPageClass));
        loading = pages.observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> onPage(p, replace), e -> onFail(e, page, replace, before));
    }

    private void onPage(P page, boolean replace) {
        refreshLayout.setRefreshing(false);
        List<T> list = getData(page);
        doSomethingWithData(list);
        setPageInfo(page);
        if (replace) {
            mAdapter.setList(list);
            mAdapter.setEmptyView(setEmptyLayoutId());
        } else {
            mAdapter.addData(list);
        }
        if (list.size() < mPageSize) {
            mAdapter.getLoadMoreModule().loadMoreEnd();
        } else {
            mAdapter.getLoadMoreModule().loadMoreComplete();
        }
        onLoadComplete();
        if (!firstLoaded) {
            firstLoaded = true;
            onFirstLoadComplete();
        }
    }

    /** The page stays as it was; an empty list shows the error page, whose button tries again. */
    private void onFail(Throwable e, int page, boolean replace, int before) {
        mCurrentPage = before;
        refreshLayout.setRefreshing(false);
        ToastUtils.INSTANCE.showShort(ApiException.Companion.handleException(e).getMessage());
        if (replace) {
            View error = getLayoutInflater().inflate(R.layout.net_error_layout, mRecyclerView, false);
            error.findViewById(R.id.tvTryAgain).setOnClickListener(v -> refreshPageData(page));
            mAdapter.setEmptyView(error);
        } else {
            mAdapter.getLoadMoreModule().loadMoreFail();
        }
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    /** The request for page mCurrentPage of mPageSize rows. */
    protected abstract Observable<String> getServiceData();

    /** Gets the arguments before the first load; sets mClass and mPageClass. */
    protected abstract void getBundle(Bundle arguments);

    /** The row layout, or -1 with enableMultiAdapter. */
    protected abstract int initItemLayout();

    protected abstract void initHolder(BaseViewHolder helper, T item);

    /** The rows of a page; without mPageClass the page is the list itself. */
    @SuppressWarnings("unchecked")
    protected List<T> getData(P model) {
        return (List<T>) model;
    }

    protected void doSomethingWithData(List<T> data) {
    }

    protected void setPageInfo(P page) {
    }

    /** The page a row came from, 0 when unknown. */
    protected int getCurrPage(T t) {
        return 0;
    }

    protected int initItemType(T t) {
        return 0;
    }

    protected void registerItemType(BaseMultiTypeDelegate<T> multiTypeDelegate) {
    }

    protected boolean enableMultiAdapter() {
        return false;
    }

    protected boolean isOpenLoadMore() {
        return false;
    }

    /** Whether reaching the end loads the next page by itself; if not, a tap on the footer does. */
    protected boolean isNeedLoadDataAuto() {
        return true;
    }

    protected int setEmptyLayoutId() {
        return R.layout.empty_view_layout;
    }

    /** Called once the adapter is set on the list. */
    protected void initRecyclerView(RecyclerView recyclerView) {
    }

    protected OnItemClickListener onItemClick() {
        return null;
    }

    protected OnItemChildClickListener onItemChildClick() {
        return null;
    }

    /** After each page is shown. */
    protected void onLoadComplete() {
    }

    /** After the first page is shown. */
    protected void onFirstLoadComplete() {
    }
}
