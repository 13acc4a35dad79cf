/*
 * Single-method callback that hands one value of type T back.
 */
package kr.co.tordetor.threelinediary.common.ui;

public interface SimpleObjectCallback<T> {

    void getObject(T object);
}
