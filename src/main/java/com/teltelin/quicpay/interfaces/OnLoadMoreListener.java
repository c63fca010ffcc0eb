package com.teltelin.quicpay.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
