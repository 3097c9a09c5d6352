/*
 * Stand-in written from the client's callers: search-criteria and paging helpers of the service
 * component stand-in. Not the real service component.
 */
package standin.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Empty/null criteria mean "no filter"; dates are yyyy-MM-dd, inclusive. */
public class Query {
	public static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || s.equals("null");
	}

	/** The value contains the filter text. */
	public static boolean like(String value, String filter) {
		return empty(filter) || value != null && value.contains(filter.trim());
	}

	public static boolean eq(String value, String filter) {
		return empty(filter) || filter.trim().equals(value);
	}

	public static boolean inDates(Date date, String from, String to) {
		String day = date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
		return (empty(from) || day.compareTo(from.trim()) >= 0) && (empty(to) || day.compareTo(to.trim()) <= 0);
	}

	/** One page of a filtered list; currentPage counts from 1, rows from 1 (0 when empty). */
	public static class Page<T> {
		public int currentPage, totalPages, pageRecorders, nextPage, previousPage, totalRows, pageStartRow, pageEndRow;
		public boolean hasNextPage, hasPreviousPage;
		public List<T> items;

		public Page(List<T> all, int currentPage, int pageRecorders) {
			this.pageRecorders = pageRecorders > 0 ? pageRecorders : 10;
			totalRows = all.size();
			totalPages = (totalRows + this.pageRecorders - 1) / this.pageRecorders;
			this.currentPage = Math.max(1, Math.min(currentPage, totalPages));
			hasPreviousPage = this.currentPage > 1;
			hasNextPage = this.currentPage < totalPages;
			previousPage = hasPreviousPage ? this.currentPage - 1 : this.currentPage;
			nextPage = hasNextPage ? this.currentPage + 1 : this.currentPage;
			int start = (this.currentPage - 1) * this.pageRecorders;
			int end = Math.min(start + this.pageRecorders, totalRows);
			items = new ArrayList<T>(all.subList(Math.min(start, end), end));
			pageStartRow = items.isEmpty() ? 0 : start + 1;
			pageEndRow = end;
		}
	}

	public static int toInt(String s, int dflt) {
		try {
			return empty(s) ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
