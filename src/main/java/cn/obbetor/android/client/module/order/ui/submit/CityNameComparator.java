package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.ui.view.SideBar;

import java.util.Comparator;

/**
 * Names holding SideBar's first index letter or 热门城市 go first. Others compare by first character,
 * so none may be empty.
 */
public class CityNameComparator implements Comparator<String> {
	@Override
	public int compare(String lhs, String rhs) {
		if (lhs.contains(SideBar.letters.get(0)) || lhs.contains("热门城市")) {
			return -1;
		} else if (rhs.contains(SideBar.letters.get(0))) {
			return 1;
		} else {
			if (lhs.equals(rhs)) {
				return 0;
			} else {
				return lhs.charAt(0) - rhs.charAt(0);
			}
		}
	}
}
