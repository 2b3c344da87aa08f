package com.tortador.mr100.control;

/**
 * Reports the outcome of a control command identified by state.
 */
public interface StateListener {
    /**
     * @param state   当前控制指令.
     * @param success 这条指令是否执行成功.
     */
    void onStateChanged(int state, boolean success);
}
