#!/usr/bin/env python3
"""Stand-in for the app's server (UrlString.baseUrl, under /metaltraxapi/) and for the two maps
web services that SearchLocation calls (place autocomplete and geocoding, under /maps/api/).

Every answer is computed from stubs/data.json and the request. Notes, moved positions and new
addresses live for the life of the process. Usage: python3 stubs/server.py PORT (0 picks a free
port); the first line printed names the address it listens on.
"""
import datetime
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)

TODAY = datetime.date.today()
NOW = datetime.datetime.now(datetime.timezone.utc).replace(microsecond=0)
UTC_FORMAT = "%Y-%m-%d %H:%M:%S"
NOTES = [dict(id=i + 1, username=n["username"], customerID=n["customerID"], note=n["note"],
              date=(TODAY - datetime.timedelta(days=n["daysAgo"])).isoformat(),
              followUP=(NOW + datetime.timedelta(hours=n["followUpInHours"])).strftime(UTC_FORMAT))
         for i, n in enumerate(DATA["notes"])]
NEXT_NOTE_ID = [len(NOTES) + 1]


class Failure(Exception):
    """An answer with a non-zero statusCode."""

    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.message = code, message


def ok(message="Success", **fields):
    return dict(statusCode=0, statusMessage=message, **fields)


def required(q, name):
    if not q.get(name):
        raise Failure(2, "Missing parameter: " + name)
    return q[name]


def number(q, name):
    try:
        return float(required(q, name))
    except ValueError:
        raise Failure(2, "Invalid " + name)


def user(q):
    name = required(q, "username")
    if name not in DATA["users"]:
        raise Failure(2, "Unknown user")
    return name


def accounts(kind, owner):
    return [a for a in DATA[kind] if a["owner"] == owner]


def account(kind, owner, account_id):
    for a in accounts(kind, owner):
        if a["id"] == account_id:
            return a
    raise Failure(2, ("Prospect" if kind == "prospects" else "Customer") + " not found")


def orders_of(account_id):
    return [o for o in DATA["orders"] if o["account"] == account_id]


def order_date(o):
    return TODAY - datetime.timedelta(days=o["daysAgo"])


def line_total(line):
    return line["qty"] * line["unitPrice"]


def money(value):
    return "%.2f" % value


def no_records():
    raise Failure(1, "No Record Found")


def miles(lat1, lng1, lat2, lng2):
    """Great-circle distance."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 3958.8 * 2 * math.asin(math.sqrt(a))


# ---- the app's server -------------------------------------------------------------------------

def login(q):
    name, password = required(q, "username"), required(q, "userpassword")
    if name not in DATA["users"]:
        raise Failure(1, "User not found")
    if DATA["users"][name] != password:
        raise Failure(2, "Invalid password. Please try again.")
    return ok("Login successful")


def account_list(kind, key, id_key, name_key):
    def answer(q):
        rows = [{id_key: a["id"], name_key: a["name"], "latitude": str(a["lat"]), "longitude": str(a["lng"])}
                for a in accounts(kind, user(q))]
        return ok(**{key: rows}) if rows else no_records()
    return answer


def account_details(kind, key, id_param, keys):
    """keys: the names under which this service gives name, title, phone, email and address."""
    def answer(q):
        a = account(kind, user(q), required(q, id_param))
        address = "%s, %s, %s %s" % (a["address"], a["city"], a["state"], a["zip"])
        rows = [dict(zip(keys, (c["name"], c["title"], c["phone"], c["email"], address)))
                for c in a["contacts"]]
        return ok(**{key: rows}) if rows else no_records()
    return answer


def order_history(kind, id_param, prefix):
    def answer(q):
        a = account(kind, user(q), required(q, id_param))
        status = required(q, "type")
        if status not in ("open", "close"):
            raise Failure(2, "Invalid type")
        rows = [{"quotationNo": o["quotationNo"], "soNo": o["soNo"],
                 "orderDate": order_date(o).strftime("%m-%d-%Y"),
                 "totalExtendedPrice": money(sum(line_total(l) for l in o["lines"]))}
                for o in sorted(orders_of(a["id"]), key=lambda o: o["daysAgo"]) if o["status"] == status]
        key = prefix + ("Open" if status == "open" else "Close")
        return ok(**{key: rows}) if rows else no_records()
    return answer


def order_lines(kind, q, number_key, number_value, answer_key):
    ids = {a["id"] for a in accounts(kind, user(q))}
    for o in DATA["orders"]:
        if o["account"] in ids and o[number_key] == number_value and number_value != "0":
            return ok(**{answer_key: [{"itemId": l["itemId"], "orderQty": str(l["qty"]),
                                       "totalExtendedPrice": money(line_total(l))} for l in o["lines"]]})
    raise Failure(2, "Order not found")


def details_with_order_no(q):
    if q.get("quotation_no"):
        return order_lines("customers", q, "quotationNo", q["quotation_no"], "quotationNo")
    return order_lines("customers", q, "soNo", required(q, "sr_no"), "srNo")


def prospect_quotation_details(q):
    return order_lines("prospects", q, "quotationNo", required(q, "quotationNo"),
                       "prospectDetailsWithQuotationNo")


def map_row(a):
    return {"customerId": a["id"], "customerName": a["name"], "mainAddress1": a["address"],
            "mainCity": a["city"], "Phone": a["phone"], "latitude": str(a["lat"]), "longitude": str(a["lng"])}


def lat_long_customers(q):
    owner = user(q)
    if q.get("field"):
        field = {"city": "city", "state": "state", "zipcode": "zip"}.get(q["field"])
        if field is None:
            raise Failure(2, "Invalid field")
        search = required(q, "search").lower()
        found = [a for a in accounts("customers", owner) if a[field].lower() == search]
        if not found:
            raise Failure(2, "No customer found in this %s" % q["field"])
        return ok(milesCustomer=[map_row(a) for a in found])
    if not q.get("lat") or not q.get("long"):
        raise Failure(10, "Your location could not be found")
    lat, lng = number(q, "lat"), number(q, "long")
    kind, key = ("prospects", "milesprospectData") if q.get("type") == "prospects" else ("customers", "milesCustomer")
    found = accounts(kind, owner)
    if q.get("type") == "open":
        found = [a for a in found if any(o["status"] == "open" and o["quotationNo"] != "0" for o in orders_of(a["id"]))]
    if q.get("day"):
        days = int(number(q, "day"))
        found = [a for a in found if any(o["daysAgo"] <= days for o in orders_of(a["id"]))]
    if not found:
        no_records()
    found.sort(key=lambda a: miles(lat, lng, a["lat"], a["lng"]))
    return ok(**{key: [map_row(a) for a in found]})


def update_location(kind_param):
    def answer(q):
        owner = user(q)
        kind, id_param = ("prospects", "prospectID") if kind_param == "prospects" or q.get("prospectID") \
            else ("customers", "customerID")
        a = account(kind, owner, required(q, id_param))
        a["lat"], a["lng"] = number(q, "latitude"), number(q, "longitude")
        for key, param in (("address", "address"), ("city", "city"), ("state", "state"), ("zip", "zipcode")):
            if q.get(param):
                a[key] = q[param]
        return ok("Location updated",
                  updateLocation=[{"latitude": str(a["lat"]), "longitude": str(a["lng"])}])
    return answer


def note_row(n):
    return {k: n[k] for k in ("id", "customerID", "date", "note", "followUP")}


def user_note(q):
    owner = user(q)
    note_id = required(q, "id")
    for n in NOTES:
        if str(n["id"]) == note_id and n["username"] == owner:
            return n
    raise Failure(2, "Note not found")


def get_all_notes(q):
    owner = user(q)
    rows = [note_row(n) for n in NOTES
            if n["username"] == owner and (not q.get("customerID") or n["customerID"] == q["customerID"])]
    # The notes screen shows an empty list only for statusCode 0.
    return ok("Success" if rows else "No Record Found", allNotes=rows)


def add_note(q):
    owner = user(q)
    account_id = required(q, "customerID")
    # Notes are kept for prospects as well as customers.
    if all(a["id"] != account_id for a in accounts("customers", owner) + accounts("prospects", owner)):
        raise Failure(2, "Customer not found")
    note = dict(id=NEXT_NOTE_ID[0], username=owner, customerID=account_id,
                date=q.get("date", ""), note=required(q, "note"), followUP=q.get("followUP", ""))
    NEXT_NOTE_ID[0] += 1
    NOTES.append(note)
    return ok("Note added successfully", allNotes=[note_row(note)])


def update_note(q):
    n = user_note(q)
    n.update(date=q.get("date", n["date"]), note=required(q, "note"), followUP=q.get("followUP", n["followUP"]))
    return ok("Note updated successfully", allNotes=[note_row(n)])


def delete_note(q):
    NOTES.remove(user_note(q))
    return ok("Note deleted successfully")


# ---- the maps web services --------------------------------------------------------------------

def autocomplete(q):
    text = required(q, "input").lower()
    found = [{"description": p["description"]} for p in DATA["places"] if text in p["description"].lower()]
    return ok(status="OK" if found else "ZERO_RESULTS", predictions=found)


def geocode(q):
    address = required(q, "address").lower()
    found = [{"formatted_address": p["description"], "geometry": {"location": {"lat": p["lat"], "lng": p["lng"]}}}
             for p in DATA["places"] if address in p["description"].lower()]
    return ok(status="OK" if found else "ZERO_RESULTS", results=found)


API = "/metaltraxapi/"
ROUTES = {
    API + "login.php": login,
    API + "customer_list.php": account_list("customers", "customerData", "customerId", "customerName"),
    API + "prospectCustomerList.php": account_list("prospects", "prospectCustomerList", "prospectId", "prospectName"),
    API + "customer_full_details.php": account_details("customers", "customerData", "customer_id",
                                                      ("name", "title", "Phone", "Email", "Address")),
    API + "prospectCustomerDetails.php": account_details("prospects", "prospectCustomerDetails", "prospectId",
                                                        ("name", "Title", "phone", "email", "address")),
    API + "sales_order_history.php": order_history("customers", "customer_id", "type"),
    API + "prospectOrdersHistory.php": order_history("prospects", "prospectId", "prospectType"),
    API + "details_with_order_no.php": details_with_order_no,
    API + "prospectDetailsWithQuotationNo.php": prospect_quotation_details,
    API + "lat_long_customers.php": lat_long_customers,
    API + "customUpdateLocation.php": update_location("customers"),
    API + "customProspectUpdateLocation.php": update_location("prospects"),
    API + "contactManager/getAllNotes.php": get_all_notes,
    API + "contactManager/add.php": add_note,
    API + "contactManager/update.php": update_note,
    API + "contactManager/delete.php": delete_note,
    "/maps/api/place/autocomplete/json": autocomplete,
    "/maps/api/geocode/json": geocode,
}


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0].strip() for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        route = ROUTES.get(url.path)
        try:
            if route is None:
                raise Failure(2, "Unknown service " + url.path)
            answer = route(query)
        except Failure as failure:
            answer = {"statusCode": failure.code, "statusMessage": failure.message}
        body = json.dumps(answer).encode("utf-8")
        self.send_response(200 if route else 404)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        # The app posts an empty body and puts every parameter in the query string.
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        self.do_GET()


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
