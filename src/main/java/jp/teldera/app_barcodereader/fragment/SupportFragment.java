package jp.teldera.app_barcodereader.fragment;

/**
 * サポート画面（日本語）
 * The support form is the inquiry form page; the page itself follows the locale sent with it.
 */
public class SupportFragment extends InquiryFormFragment {
}
