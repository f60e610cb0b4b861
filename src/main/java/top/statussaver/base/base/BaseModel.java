/*
 * Contract for model objects that clear their state when asked.
 */
package top.statussaver.base.base;

public interface BaseModel {
    void resetModel();
}
