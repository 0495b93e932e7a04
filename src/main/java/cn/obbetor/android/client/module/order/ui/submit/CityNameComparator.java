package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.ui.view.SideBar;

import java.util.Comparator;

/**
 * 热门城市 goes first, then names holding SideBar's first index letter. Others compare by first
 * character, so none may be empty.
 */
public class CityNameComparator implements Comparator<String> {
	@Override
	public int compare(String lhs, String rhs) {
		boolean lhsHot = lhs.contains("热门城市");
		boolean rhsHot = rhs.contains("热门城市");
		boolean lhsFirst = lhs.contains(SideBar.letters.get(0));
		boolean rhsFirst = rhs.contains(SideBar.letters.get(0));
		if (lhsHot != rhsHot) {
			return lhsHot ? -1 : 1;
		} else if (lhsFirst != rhsFirst) {
			return lhsFirst ? -1 : 1;
		} else {
			if (lhs.equals(rhs)) {
				return 0;
			} else {
				return lhs.charAt(0) - rhs.charAt(0);
			}
		}
	}
}
