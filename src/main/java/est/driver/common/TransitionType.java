package est.driver.common;

/**
 * How a screen change is animated (ESTActivity.showFragment and the pop-up variants).
 */
public enum TransitionType {
    Standard,
    Back,
    Next,
    Previous,
    NoAnimation,
    PopUpStandard,
    PopUpBack
}
