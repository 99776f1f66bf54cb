/*
 * Abstract BaseFragment subclass that declares no members of its own.
 */
package cn.selbelor.hongtaiyang.technician.framework;

public abstract class BaseFragmentContainer extends BaseFragment {
}
