/*
 * Part of the CRM web service stand-in (see CrmServer): the methods of the app's Expenses screens:
 * an employee's expenses requests, the expenses of each, and sending a request. Whether a sent
 * request is valid is decided outside the app (request_valid stays False until then).
 */
package crmstub;

import java.math.BigDecimal;
import java.util.Map;

class Expenses {

    static final String[] FIELDS = {"amount", "currency", "category", "invoice_number", "exp_description",
            "project_id"};

    static void register(CrmServer s) {
        s.method("GetListExpensesRequests", p -> CrmServer.each(s.where("requests", "empid", p.get("userid")), r -> {
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, String> e : s.where("expenses", "request_id", r.get("request_id")))
                total = total.add(amount(e.get("amount")));
            return CrmServer.row("request_id", r.get("request_id"), "request_amount", total.toPlainString(),
                    "request_date", r.get("date"), "request_sent", r.get("sent"), "request_valid", r.get("valid"));
        }));
        s.method("AddNewExpensesRequest", p -> {
            s.table("requests").add(CrmServer.row("request_id", s.nextId("requests"), "empid", p.get("empid"),
                    "date", Activities.date(p.get("date")), "sent", "False", "valid", "False"));
            return "OK";
        });
        s.method("SendExpenseRequest", p -> {
            s.require("requests", "request_id", p.get("request_id")).put("sent", "True");
            return "OK";
        });
        s.method("GetListExpenses", p -> CrmServer.each(s.where("expenses", "request_id", p.get("request_id")),
                e -> reply(s, e)));
        s.method("AddNewExpense", p -> {
            s.require("requests", "request_id", p.get("request_id"));
            s.table("expenses").add(expense(p, CrmServer.row("exp_id", s.nextId("expenses"),
                    "request_id", p.get("request_id"))));
            return "OK";
        });
        s.method("UpdateExpense", p -> {
            expense(p, s.require("expenses", "exp_id", p.get("exp_id")));
            return "OK";
        });
        s.method("DeleteExpense", p -> {
            s.delete("expenses", "exp_id", p.get("exp_id"));
            return "OK";
        });
    }

    private static Map<String, String> expense(Map<String, String> p, Map<String, String> e) {
        CrmServer.copy(p, e, FIELDS);
        e.put("date", Activities.date(p.get("expense_date")));
        return e;
    }

    /** An amount as typed, with a dot or a comma; 0 when it is no number. */
    private static BigDecimal amount(String typed) {
        try {
            return new BigDecimal(typed.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A stored expense with the names of its category and project. */
    private static Map<String, String> reply(CrmServer s, Map<String, String> e) {
        return CrmServer.row("exp_id", e.get("exp_id"), "request_id", e.get("request_id"),
                "exp_amount", e.get("amount"), "currency_id", e.get("currency"),
                "category_id", e.get("category"), "category_name", s.name("financecategories", e.get("category")),
                "prj_id", e.get("project_id"), "prj_definition", s.field("projects", "prj_id", e.get("project_id"), "prj_definition"),
                "exp_invoice_number", e.get("invoice_number"), "exp_description", e.get("exp_description"),
                "exp_date", e.get("date"));
    }
}
