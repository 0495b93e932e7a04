package cn.obbetor.android.client.module.nearby;

/** The states of the nearby-drivers map: idle, or loading (type: what is loaded). */
public interface NearbyListener {
    void showIdleState();

    void showLoadingState(Integer type);
}
