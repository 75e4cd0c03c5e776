def order_total(items, tax):
    total = 0
    for item in items:
        total += item.price * item.count
    return total * (1 + tax)


def invoice_total(lines, rate):
    amount = 0
    for line in lines:
        amount += line.price * line.count
    return amount * (1 + rate)
