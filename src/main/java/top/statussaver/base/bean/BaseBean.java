/*
 * Abstract root for data beans; it holds no fields or behavior.
 */
package top.statussaver.base.bean;

public abstract class BaseBean {

    public BaseBean() {
    }
}
