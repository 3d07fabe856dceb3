package com.ralvario.modulebase.mvp.v;

/**
 * What every presenter may ask of its screen.
 */
public interface IBaseView {

    void showLoading();

    void showLoading(String msg);

    void hideLoading();

    void topSnackBar(String msg);

    void bottomSnackBar(String msg);
}
